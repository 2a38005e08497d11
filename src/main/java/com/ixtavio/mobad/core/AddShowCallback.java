/*
 * A Binder interface with a hand-written Stub and Proxy for nine void event calls: show with an
 * invoker binder, show error, close, click, reward, and the start, completion, error and close
 * with progress of a process. Each Proxy method writes the interface token and its arguments, then
 * transacts with FIRST_CALL_TRANSACTION plus its declaration index. The Stub checks the token,
 * reads the arguments in the same order and calls the local implementation. It replies with only
 * the no-exception header. Indexes and argument order are the contract between the two processes.
 */
package com.ixtavio.mobad.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 广告展示回调: the ads app's show activity reports the shown ad through it.
 */
public interface AddShowCallback extends IInterface {

    void onShowWithInvoker(ShowInvoker invoker, String msg) throws RemoteException;

    void onShowError(int code, String msg) throws RemoteException;

    void onClose() throws RemoteException;

    void onAdClick() throws RemoteException;

    void onReward() throws RemoteException;

    void onProcessStart() throws RemoteException;

    void onProcessComplete() throws RemoteException;

    void onProcessError(String msg) throws RemoteException;

    void onProcessClose(long progress) throws RemoteException;

    /**
     * Transaction codes follow the declaration order, from FIRST_CALL_TRANSACTION.
     */
    public abstract static class Stub extends Binder implements AddShowCallback {
        /**
         * The token checked by enforceInterface; processes holding different values cannot call
         * each other.
         */
        private static final String DESCRIPTOR = "com.ixtavio.mobad.core.AddShowCallback";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A local binder gives the object itself; any other binder is
         * wrapped in a Proxy.
         */
        public static AddShowCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof AddShowCallback) {
                return (AddShowCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers a descriptor query, which carries no interface token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes below the first call code or above index 8 go to Binder's default handling.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 8) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    // asInterface turns the received binder into the local object in the same
                    // process, or a proxy across processes; a null binder gives null.
                    ShowInvoker invoker = ShowInvoker.Stub.asInterface(data.readStrongBinder());
                    onShowWithInvoker(invoker, data.readString());
                    break;
                }
                case 1: {
                    // The code is read before the message, as the Proxy writes them.
                    int errCode = data.readInt();
                    onShowError(errCode, data.readString());
                    break;
                }
                case 2: onClose(); break;
                case 3: onAdClick(); break;
                case 4: onReward(); break;
                case 5: onProcessStart(); break;
                case 6: onProcessComplete(); break;
                case 7: onProcessError(data.readString()); break;
                // Only index 8 reaches the default, onProcessClose, given the range check above.
                default: onProcessClose(data.readLong()); break;
            }
            // Every handled call replies with only the no-exception header; none returns a value.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements AddShowCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * A two-way transact with flags 0: the caller blocks until the Stub replies, and
             * readException rethrows any exception recorded in the reply. Both parcels are
             * recycled in finally, so the data parcel must not be reused after this call.
             */
            private void send(int index, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(FIRST_CALL_TRANSACTION + index, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onShowWithInvoker(ShowInvoker invoker, String msg) throws RemoteException {
                Parcel data = start();
                // A null invoker is sent as a null binder, and asInterface on the Stub side turns
                // it back into null.
                data.writeStrongBinder(invoker != null ? invoker.asBinder() : null);
                data.writeString(msg);
                send(0, data);
            }

            @Override
            public void onShowError(int code, String msg) throws RemoteException {
                Parcel data = start();
                data.writeInt(code);
                data.writeString(msg);
                send(1, data);
            }

            @Override
            public void onClose() throws RemoteException {
                send(2, start());
            }

            @Override
            public void onAdClick() throws RemoteException {
                send(3, start());
            }

            @Override
            public void onReward() throws RemoteException {
                send(4, start());
            }

            @Override
            public void onProcessStart() throws RemoteException {
                send(5, start());
            }

            @Override
            public void onProcessComplete() throws RemoteException {
                send(6, start());
            }

            @Override
            public void onProcessError(String msg) throws RemoteException {
                Parcel data = start();
                data.writeString(msg);
                send(7, data);
            }

            @Override
            public void onProcessClose(long progress) throws RemoteException {
                Parcel data = start();
                // Written as a 64-bit long, which the Stub reads with readLong; both sides must
                // keep the same width.
                data.writeLong(progress);
                send(8, data);
            }
        }
    }
}
