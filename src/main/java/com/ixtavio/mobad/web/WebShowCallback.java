/*
 * Binder interface through which one side hands over a WebShowController, signals that a web show
 * finished and sends a report map. Stub is the receiving end: it registers under the descriptor
 * string and unpacks incoming transactions into calls on the three abstract methods. Proxy2 is the
 * sending end, packing each call into a Parcel with the same descriptor and transaction code.
 * asInterface chooses between them, so callers use WebShowCallback whichever process holds the
 * implementation.
 */
package com.ixtavio.mobad.web;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface WebShowCallback extends IInterface {
    void setController(WebShowController controller) throws RemoteException;

    void onFinish() throws RemoteException;

    void onReport(Map map) throws RemoteException;

    abstract class Stub extends Binder implements WebShowCallback {
        /**
         * Each method writes the interface token first, then its arguments in the order onTransact
         * reads them. It sends with flags 0, so the call blocks until the reply arrives, and
         * readException rethrows any exception the remote side reported. Both parcels are recycled
         * in finally, even when the transaction throws.
         */
        private static class Proxy2 implements WebShowCallback {
            private IBinder remote;

            Proxy2(IBinder remoteBinder) {
                remote = remoteBinder;
            }

            public IBinder asBinder() {
                return remote;
            }

            public void setController(WebShowController controller) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.ixtavio.mobad.web.WebShowCallback");
                    // The controller travels as a binder, so the receiver rebuilds it with
                    // WebShowController.Stub.asInterface; null goes across as a null binder and
                    // comes back as a null controller.
                    _data.writeStrongBinder(controller != null ? controller.asBinder() : null);
                    remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onFinish() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.ixtavio.mobad.web.WebShowCallback");
                    remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onReport(Map map) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.ixtavio.mobad.web.WebShowCallback");
                    // The map's keys and values must be types Parcel can write, otherwise writeMap
                    // throws before the transaction is sent.
                    _data.writeMap(map);
                    remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Registering under the descriptor lets queryLocalInterface in the same process hand back
         * this object directly.
         */
        public Stub() {
            attachInterface(this, "com.ixtavio.mobad.web.WebShowCallback");
        }

        /**
         * A null binder gives null. A binder in the same process gives the Stub itself, with no
         * marshalling. Any other binder is wrapped in a new Proxy2.
         */
        public static WebShowCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface("com.ixtavio.mobad.web.WebShowCallback");
            if (iin == null || !(iin instanceof WebShowCallback)) {
                return new Proxy2(binder);
            }
            return (WebShowCallback) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Codes 1 to 3 must match the ones Proxy2 sends. enforceInterface rejects a parcel whose
         * token is not this descriptor, and unknown codes go to Binder's default handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = "com.ixtavio.mobad.web.WebShowCallback";
            switch (code) {
                case 1:
                    data.enforceInterface(descriptor);
                    setController(WebShowController.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(descriptor);
                    onFinish();
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(descriptor);
                    // The map is rebuilt as a HashMap, using this class's loader for values that
                    // need one.
                    onReport(data.readHashMap(getClass().getClassLoader()));
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
