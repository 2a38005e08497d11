/*
 * Single-method binder interface for asking the other side to show. It has the same Stub, Proxy2
 * and asInterface shape as WebShowCallback, which carries it across in setController, and show
 * uses transaction code 1 in both halves.
 */
package com.ixtavio.mobad.web;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface WebShowController extends IInterface {
    void show() throws RemoteException;

    abstract class Stub extends Binder implements WebShowController {
        private static class Proxy2 implements WebShowController {
            private IBinder remote;

            Proxy2(IBinder remoteBinder) {
                remote = remoteBinder;
            }

            public IBinder asBinder() {
                return remote;
            }

            /**
             * Blocking call: token, then transaction 1 with flags 0; readException rethrows a
             * remote failure, and both parcels are recycled in finally.
             */
            public void show() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.ixtavio.mobad.web.WebShowController");
                    remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, "com.ixtavio.mobad.web.WebShowController");
        }

        /**
         * Returns null for a null binder, the local Stub when in the same process, and otherwise a
         * Proxy2 wrapping the binder.
         */
        public static WebShowController asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface("com.ixtavio.mobad.web.WebShowController");
            if (iin == null || !(iin instanceof WebShowController)) {
                return new Proxy2(binder);
            }
            return (WebShowController) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Code 1 checks the token and then calls show; unknown codes fall back to Binder's
         * handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = "com.ixtavio.mobad.web.WebShowController";
            switch (code) {
                case 1:
                    data.enforceInterface(descriptor);
                    show();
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
