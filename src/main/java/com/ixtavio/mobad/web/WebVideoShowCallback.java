/*
 * Binder interface that reports video playback events across processes: play, pause, progress,
 * duration, completion, error and seek. Stub turns incoming transactions into calls on the
 * abstract methods. Proxy2, on the calling side, writes the descriptor token and arguments to a
 * Parcel and sends a blocking transaction, and asInterface chooses between the local Stub and a
 * Proxy2. Each event has a fixed transaction code in both halves, not taken from the declaration
 * order: 1 play, 2 pause, 3 progress, 4 duration, 5 complete, 6 error, 7 seek.
 */
package com.ixtavio.mobad.web;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface WebVideoShowCallback extends IInterface {
    void onComplete() throws RemoteException;

    void onDuration(long duration) throws RemoteException;

    void onError(int code, String msg) throws RemoteException;

    void onPause() throws RemoteException;

    void onPlay() throws RemoteException;

    void onProgress(long pos) throws RemoteException;

    void onSeek(long pos) throws RemoteException;

    public static abstract class Stub extends Binder implements WebVideoShowCallback {
        /**
         * Registering under the descriptor is what lets asInterface return this object
         * unmarshalled within the same process.
         */
        public Stub() {
            attachInterface(this, "com.ixtavio.mobad.web.WebVideoShowCallback");
        }

        /**
         * A null binder gives null, a same-process binder gives the Stub itself, and any other
         * binder is wrapped in Proxy2.
         */
        public static WebVideoShowCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface("com.ixtavio.mobad.web.WebVideoShowCallback");
            if (iin == null || !(iin instanceof WebVideoShowCallback)) {
                return new Proxy2(binder);
            }
            return (WebVideoShowCallback) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = "com.ixtavio.mobad.web.WebVideoShowCallback";
            // Descriptor queries are answered before the switch and without enforceInterface,
            // since they carry no token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            // Each case checks the token, reads exactly the arguments Proxy2 wrote for that code
            // and writes an empty success reply; unknown codes go to Binder's default handling.
            switch (code) {
                case 1:
                    data.enforceInterface(descriptor);
                    onPlay();
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(descriptor);
                    onPause();
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(descriptor);
                    // Reads the single long that Proxy2.onProgress writes; the same applies to
                    // codes 4 and 7.
                    onProgress(data.readLong());
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface(descriptor);
                    onDuration(data.readLong());
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface(descriptor);
                    onComplete();
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface(descriptor);
                    // Java evaluates arguments left to right, so the int is read before the
                    // String, matching the order onError writes them.
                    onError(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case 7:
                    data.enforceInterface(descriptor);
                    onSeek(data.readLong());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sending half used when the implementation lives in another process; it holds only the
         * remote binder.
         */
        private static class Proxy2 implements WebVideoShowCallback {
            private IBinder remote;

            Proxy2(IBinder remoteBinder) {
                remote = remoteBinder;
            }

            public IBinder asBinder() {
                return remote;
            }

            /**
             * Each method writes the token, then any arguments, then transacts with flags 0 and
             * blocks for the reply. readException rethrows a failure reported by the remote Stub,
             * and finally recycles both parcels whether or not the call succeeded.
             */
            public void onPlay() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.ixtavio.mobad.web.WebVideoShowCallback");
                    remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onPause() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.ixtavio.mobad.web.WebVideoShowCallback");
                    remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onProgress(long pos) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.ixtavio.mobad.web.WebVideoShowCallback");
                    // The position goes as one long and is read back with readLong under code 3.
                    _data.writeLong(pos);
                    remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onDuration(long duration) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.ixtavio.mobad.web.WebVideoShowCallback");
                    _data.writeLong(duration);
                    remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onComplete() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.ixtavio.mobad.web.WebVideoShowCallback");
                    remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onError(int code, String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.ixtavio.mobad.web.WebVideoShowCallback");
                    // The code goes first, then the message, the order the Stub reads them under
                    // code 6; a null msg is written as a null string.
                    _data.writeInt(code);
                    _data.writeString(msg);
                    remote.transact(6, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onSeek(long pos) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.ixtavio.mobad.web.WebVideoShowCallback");
                    _data.writeLong(pos);
                    // Code 7 carries one long, like progress under 3, so the two events differ
                    // only by their transaction code.
                    remote.transact(7, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
