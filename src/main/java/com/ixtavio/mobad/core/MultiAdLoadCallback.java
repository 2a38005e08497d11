/*
 * Carries the result of a multi-ad load across processes over Binder. asInterface hands back the
 * local Stub when caller and callee share a process, and otherwise a Proxy that packs each call
 * into a Parcel and transacts it. The Stub's onTransact unpacks that Parcel and calls onSuccess or
 * onFailure. The write order in Proxy must match the read order in onTransact exactly: interface
 * token, then for success the response, the data and the preload flag, and for failure the code,
 * the message and the flag.
 */
package com.ixtavio.mobad.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 多广告请求结果回调
 */
public interface MultiAdLoadCallback extends IInterface {

    void onSuccess(MultiAdResponse response, MultiAdData data, boolean isPreload) throws RemoteException;

    void onFailure(int errCode, String message, boolean isPreload) throws RemoteException;

    /**
     * Written like AdLoadCallbackV2: each object argument is a presence int and the object,
     * booleans travel as ints.
     */
    public abstract static class Stub extends Binder implements MultiAdLoadCallback {
        /**
         * The proxy writes this token first and enforceInterface checks it, so both sides must use
         * the same string or the call is refused.
         */
        private static final String DESCRIPTOR = "com.ixtavio.mobad.core.MultiAdLoadCallback";
        /**
         * onSuccess is FIRST_CALL_TRANSACTION and onFailure the code after it; Proxy and
         * onTransact must agree on both numbers.
         */
        static final int TRANSACTION_onSuccess = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onFailure = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object, so asInterface
            // in the same process skips the Proxy and calls it directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static MultiAdLoadCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof MultiAdLoadCallback) {
                return (MultiAdLoadCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with the same token the proxy writes.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onSuccess: {
                    data.enforceInterface(DESCRIPTOR);
                    // A presence int of 0 means null; any other value is followed by the object,
                    // mirroring writeOptional. The reads go response, data, preload flag, the same
                    // order Proxy writes them.
                    MultiAdResponse response = 0 != data.readInt() ? MultiAdResponse.CREATOR.createFromParcel(data) : null;
                    MultiAdData adData = 0 != data.readInt() ? MultiAdData.CREATOR.createFromParcel(data) : null;
                    this.onSuccess(response, adData, 0 != data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFailure: {
                    data.enforceInterface(DESCRIPTOR);
                    int errCode = data.readInt();
                    String message = data.readString();
                    this.onFailure(errCode, message, 0 != data.readInt());
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes other than the two above are left to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements MultiAdLoadCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onSuccess(MultiAdResponse response, MultiAdData adData, boolean isPreload) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeOptional(data, response);
                    writeOptional(data, adData);
                    data.writeInt(isPreload ? 1 : 0);
                    // Flags 0 makes the call synchronous, so it waits for the reply; readException
                    // then rethrows any exception the remote side wrote.
                    remote.transact(TRANSACTION_onSuccess, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFailure(int errCode, String message, boolean isPreload) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errCode);
                    data.writeString(message);
                    data.writeInt(isPreload ? 1 : 0);
                    remote.transact(TRANSACTION_onFailure, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes 1 and then the object's contents, or only 0 for null, which is what the
             * presence reads in onTransact expect.
             */
            private static void writeOptional(Parcel data, android.os.Parcelable value) {
                if (value != null) {
                    data.writeInt(1);
                    value.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }
        }
    }
}
