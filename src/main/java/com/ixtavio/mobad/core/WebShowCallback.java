/*
 * Binder interface through which one side tells another that web content was shown, passing a
 * ShowInvoker binder, or closed. asInterface hands back the local stub when the binder lives in
 * this process and otherwise wraps it in a proxy. The proxy writes the interface token and
 * arguments and calls transact with code 1 or 2. onTransact on the stub checks the token, reads
 * the arguments and calls the matching method. Both calls use flag 0, so the caller waits for the
 * reply and any reported exception.
 */
package com.ixtavio.mobad.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface WebShowCallback extends IInterface {

    void onWebShow(ShowInvoker invoker) throws RemoteException;

    void onWebClose() throws RemoteException;

    public static abstract class WebShowCallbackStub extends Binder implements WebShowCallback {
        /**
         * Written by the proxy and checked by enforceInterface, so both processes must use the
         * same string or every call is rejected.
         */
        private static final String DESCRIPTOR = "com.ixtavio.mobad.core.WebShowCallback";

        public WebShowCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from this process returns the stub itself, so calls
         * skip parceling.
         */
        public static WebShowCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin =
                    obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof WebShowCallback))) {
                return ((WebShowCallback) iin);
            }
            return new WebShowCallbackProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query, which carries no interface token to
                // check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    // The invoker travels as a binder and is turned back into a ShowInvoker on
                    // this side.
                    android.os.IBinder binder = data.readStrongBinder();
                    ShowInvoker invoker = ShowInvoker.Stub.asInterface(binder);
                    this.onWebShow(invoker);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onWebClose();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes other than 1 and 2 fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class WebShowCallbackProxy implements WebShowCallback {

            private IBinder remote;

            WebShowCallbackProxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            @Override
            public void onWebShow(ShowInvoker invoker) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null invoker is sent as a null binder.
                    data.writeStrongBinder((((invoker != null)) ? (invoker.asBinder()) : (null)));
                    remote.transact(1, data, reply, 0);
                    // Rethrows on the caller's side an exception that the stub wrote into the
                    // reply.
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onWebClose() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

    }
}
