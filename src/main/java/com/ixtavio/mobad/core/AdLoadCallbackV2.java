/*
 * Follows the same Binder callback contract as the single-response version, but a success carries
 * both an AdResponse and an AdData, and either may be null. Stub unpacks each incoming parcel in
 * onTransact and dispatches to the abstract onSuccess or onFailure. Proxy2 packs the arguments,
 * waits for transact to return, then rethrows any reported exception. Its DESCRIPTOR differs from
 * the first version's, so a binder of the other version never resolves locally here, and a parcel
 * sent to it fails enforceInterface.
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
public interface AdLoadCallbackV2 extends IInterface {

    /**
     * 请求成功
     */
    void onSuccess(AdResponse response, AdData adData, boolean isPreload) throws RemoteException;

    /**
     * 请求失败
     */
    void onFailure(int errCode, String message, boolean isPreload) throws RemoteException;

    public abstract static class Stub extends Binder implements  AdLoadCallbackV2 {
        /**
         * Both ends must use this exact string; the proxy writes it before any argument and
         * onTransact enforces it.
         */
        private static final String DESCRIPTOR = "com.ixtavio.mobad.core.AdLoadCallbackV2";

        /**
         * The codes equal those of the first callback version, so only the descriptor tells the
         * two interfaces apart.
         */
        static final int TRANSACTION_onSuccess = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onFailure = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Makes asInterface hand this very object back to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an AdLoadCallbackV2 interface,
         * generating a proxy if needed.
         */
        public static AdLoadCallbackV2 asInterface(IBinder obj) {
            // A null binder yields a null callback rather than a proxy.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // For a binder in the same process the object is returned directly, so arguments are
            // passed by reference and never parceled.
            if (((iin != null) && (iin instanceof AdLoadCallbackV2))) {
                return ((AdLoadCallbackV2) iin);
            }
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
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onSuccess: {
                    data.enforceInterface(DESCRIPTOR);
                    com.ixtavio.mobad.core.AdResponse _arg0;
                    // Presence flag for the response: 0 means null; any other value means the
                    // AdResponse parcel follows.
                    if ((0 != data.readInt())) {
                        _arg0 = com.ixtavio.mobad.core.AdResponse.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    com.ixtavio.mobad.core.AdData _arg1;
                    // A second presence flag precedes AdData and is read only after the whole
                    // AdResponse. AdResponse's read must therefore consume exactly what its
                    // writeToParcel wrote, or this flag comes from the wrong position.
                    if ((0 != data.readInt())) {
                        _arg1 = com.ixtavio.mobad.core.AdData.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    boolean _arg2;
                    // The preload flag is last, and any non-zero value reads as true.
                    _arg2 = (0 != data.readInt());
                    this.onSuccess(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFailure: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    java.lang.String _arg1;
                    // Yields null when the sender passed a null message.
                    _arg1 = data.readString();
                    boolean _arg2;
                    _arg2 = (0 != data.readInt());
                    this.onFailure(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unrecognised codes go to Binder's default handler.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy2 implements AdLoadCallbackV2 {
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onSuccess(com.ixtavio.mobad.core.AdResponse response, com.ixtavio.mobad.core.AdData adData, boolean isPreload) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Example: with a response present and adData null, the parcel holds the
                    // token, 1, the response fields, 0, then 1 or 0 for preload.
                    if ((response != null)) {
                        _data.writeInt(1);
                        response.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if ((adData != null)) {
                        _data.writeInt(1);
                        adData.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(((isPreload) ? (1) : (0)));
                    // Blocking two-way call; it returns only after the receiver's method has run.
                    remote.transact(TRANSACTION_onSuccess, _data, _reply, 0);
                    // Surfaces an exception raised on the receiving side as a throw here.
                    _reply.readException();
                } finally {
                    // Recycling happens in finally, so the parcels are released even on failure.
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
