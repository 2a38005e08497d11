/*
 * Carries the outcome of an ad request across a Binder boundary: either a success with an
 * AdResponse or a failure with an error code and message, each flagged as preload or not. Stub is
 * the receiving side. It registers itself under DESCRIPTOR and, in onTransact, unpacks each
 * incoming parcel and calls the matching abstract method. Proxy2 is the sending side. It writes
 * the arguments in a fixed order, makes a blocking transact call and rethrows any exception the
 * receiver reported. For each transaction code, the write order in Proxy2 and the read order in
 * onTransact must stay identical.
 */
package com.ixtavio.mobad.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 服务请求结果回调
 */
public interface AdLoadCallback extends IInterface {

    /**
     * 请求成功
     */
    void onSuccess(AdResponse response, boolean isPreload) throws RemoteException;

    /**
     * 请求失败
     */
    void onFailure(int errCode, String message, boolean isPreload) throws RemoteException;

    public abstract static class Stub extends Binder implements  AdLoadCallback {
        /**
         * Interface token that the proxy writes first and enforceInterface checks on receipt; if
         * the two ends use different strings, the receiver throws instead of dispatching.
         */
        private static final String DESCRIPTOR = "com.ixtavio.mobad.core.AdLoadCallback";

        /**
         * Transaction codes start at FIRST_CALL_TRANSACTION: onSuccess takes that value and
         * onFailure the next one, and sender and receiver must agree on both.
         */
        static final int TRANSACTION_onSuccess = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onFailure = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface return it directly
            // to callers in the same process, so asInterface skips the proxy for them.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an AdLoadCallback interface,
         * generating a proxy if needed.
         */
        public static AdLoadCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null local interface means the binder lives in this process, so it is returned
            // as-is and calls become plain Java calls with no parceling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof AdLoadCallback))) {
                return ((AdLoadCallback) iin);
            }
            // Otherwise a fresh proxy wraps the remote binder on every call; nothing is cached.
            return new Proxy2(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without checking any token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onSuccess: {
                    data.enforceInterface(DESCRIPTOR);
                    com.ixtavio.mobad.core.AdResponse _arg0;
                    // A leading int of 0 marks a null response, and any other value means
                    // AdResponse fields follow; this matches the 1 or 0 the proxy writes.
                    if ((0 != data.readInt())) {
                        _arg0 = com.ixtavio.mobad.core.AdResponse.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    boolean _arg1;
                    // Booleans travel as ints, and any non-zero value reads as true.
                    _arg1 = (0 != data.readInt());
                    this.onSuccess(_arg0, _arg1);
                    // An empty reply with no exception lets the proxy's readException return
                    // normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFailure: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    java.lang.String _arg1;
                    // readString gives null if the sender wrote a null message.
                    _arg1 = data.readString();
                    boolean _arg2;
                    _arg2 = (0 != data.readInt());
                    this.onFailure(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled here fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy2 implements AdLoadCallback {
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onSuccess(com.ixtavio.mobad.core.AdResponse response, boolean isPreload) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token goes first, then the arguments in exactly the order onTransact
                    // reads them.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((response != null)) {
                        _data.writeInt(1);
                        response.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(((isPreload) ? (1) : (0)));
                    // Flags 0 make this a two-way call that blocks until the receiver's onTransact
                    // has returned.
                    remote.transact(TRANSACTION_onSuccess, _data, _reply, 0);
                    // Rethrows an exception the receiver wrote into the reply, so a failure on the
                    // other side surfaces to the caller here.
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onFailure(int errCode, java.lang.String message, boolean isPreload) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(errCode);
                    _data.writeString(message);
                    _data.writeInt(((isPreload) ? (1) : (0)));
                    remote.transact(TRANSACTION_onFailure, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
