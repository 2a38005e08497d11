/*
 * Binder interface for video playback events: start, end, playing and paused with a play time,
 * replay, error with code and message, and volume change. The Stub and Proxy follow the same
 * pattern as WebShowCallback. Each proxy method writes the interface token, then its arguments in
 * a fixed order, and calls transact with a code from 1 to 7. onTransact reads them back in the
 * same order and dispatches to the matching method. The codes and the argument order are a
 * contract between the two processes, so changing either on one side alone breaks calls. All calls
 * use flag 0, so the caller blocks until the reply arrives.
 */
package com.ixtavio.mobad.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface WebVideoShowCallback extends IInterface {

    void onVideoStart() throws RemoteException;

    void onVideoEnd() throws RemoteException;

    void onVideoPlaying(long playTime) throws RemoteException;

    void onVideoPaused(long playTime) throws RemoteException;

    void onVideoReplay() throws RemoteException;

    void onVideoError(int code, String message) throws RemoteException;

    void onVideoVolumeChanged(long volume) throws RemoteException;

    public static abstract class WebVideoShowCallbackStub extends Binder implements WebVideoShowCallback {
        /**
         * Must be the same string in both processes because every transaction starts with
         * enforceInterface against it.
         */
        private static final String DESCRIPTOR = "com.ixtavio.mobad.core.WebVideoShowCallback";

        public WebVideoShowCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local object for a same-process binder. Any other
         * binder gets a proxy that sends each call across processes.
         */
        public static WebVideoShowCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin =
                    obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof WebVideoShowCallback))) {
                return ((WebVideoShowCallback) iin);
            }
            return new WebVideoShowCallbackProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Code map: 1 start, 2 end, 3 playing, 4 paused, 5 replay, 6 error, 7 volume. The
            // proxy methods below use the same numbers.
            switch (code) {
                // The framework's descriptor query is answered without checking a token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onVideoStart();
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onVideoEnd();
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads one long, matching the single writeLong in the proxy's onVideoPlaying.
                    long playTime = data.readLong();
                    this.onVideoPlaying(playTime);
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    long playTime = data.readLong();
                    this.onVideoPaused(playTime);
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onVideoReplay();
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    data.enforceInterface(DESCRIPTOR);
                    // Named code1 because code is already the transaction code parameter. The int
                    // is read before the string, matching the proxy's write order.
                    int code1 = data.readInt();
                    String msg = data.readString();
                    this.onVideoError(code1, msg);
                    reply.writeNoException();
                    return true;
                }
                case 7: {
                    data.enforceInterface(DESCRIPTOR);
                    // Volume travels as a long, read exactly as the proxy writes it.
                    long volume = data.readLong();
                    this.onVideoVolumeChanged(volume);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side of the interface. remote is the binder that asInterface received, and
         * asBinder returns it unchanged.
         */
        private static class WebVideoShowCallbackProxy implements WebVideoShowCallback {
            private IBinder remote;

            WebVideoShowCallbackProxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            @Override
            public void onVideoStart() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(1, data, reply, 0);
                    // Rethrows an exception that the stub reported in the reply, so a failure on
                    // the remote side surfaces here.
                    reply.readException();
                } finally {
                    // Both parcels are recycled in finally, even when transact throws
                    // RemoteException.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onVideoEnd() throws RemoteException {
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

            @Override
            public void onVideoPlaying(long playTime) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // playTime is written after the token and read back by case 3.
                    data.writeLong(playTime);
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onVideoPaused(long playTime) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(playTime);
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onVideoReplay() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onVideoError(int code, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The code is written before the message, so case 6 must read an int and then
                    // a string.
                    data.writeInt(code);
                    data.writeString(message);
                    remote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onVideoVolumeChanged(long volume) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(volume);
                    // Uses code 7, which the stub maps to onVideoVolumeChanged.
                    remote.transact(7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
