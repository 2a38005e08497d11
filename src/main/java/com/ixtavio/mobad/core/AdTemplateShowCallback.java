/*
 * A Binder interface with a hand-written Stub and Proxy that carry eleven calls between processes:
 * surface delivery, show, show failure, feedback, close and click events, and five web-page
 * controls that return a boolean. The Proxy writes the interface token and the arguments into a
 * parcel, then transacts with FIRST_CALL_TRANSACTION plus the method's declaration index. The
 * Stub's onTransact checks the token, reads the arguments in the same order and calls the local
 * implementation. Both sides must agree on indexes and argument order, and each Proxy call blocks
 * until the reply arrives.
 */
package com.ixtavio.mobad.core;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.SurfaceControlViewHost;

/**
 * 模板渲染回调: the ads app reports a remote-rendered template through it (AdServer id 5).
 */
public interface AdTemplateShowCallback extends IInterface {

    /**
     * SurfaceControlViewHost.SurfacePackage exists only from Android 11 (API 30).
     */
    void showSurface(SurfaceControlViewHost.SurfacePackage surfacePackage, String templateId, int width, int height) throws RemoteException;

    void onShow(String event) throws RemoteException;

    void onShowFailed(int code, String message) throws RemoteException;

    void onFeedBack() throws RemoteException;

    void onClose() throws RemoteException;

    void onClick() throws RemoteException;

    boolean showWeb(Bundle bundle) throws RemoteException;

    boolean showWebNoVideo(Bundle bundle) throws RemoteException;

    boolean resumeWeb() throws RemoteException;

    boolean pauseWeb() throws RemoteException;

    boolean destroyWeb() throws RemoteException;

    public abstract static class Stub extends Binder implements AdTemplateShowCallback {
        /**
         * Must match in both processes; enforceInterface rejects a parcel whose token differs.
         */
        private static final String DESCRIPTOR = "com.ixtavio.mobad.core.AdTemplateShowCallback";

        public Stub() {
            // Registers this object so queryLocalInterface finds it when the binder is used within
            // the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static AdTemplateShowCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from the same process returns the local object and skips marshalling; a
            // remote one is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof AdTemplateShowCallback) {
                return (AdTemplateShowCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Transaction codes follow the declaration order, from FIRST_CALL_TRANSACTION; the five
         * boolean calls reply with an int.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers a descriptor query, which comes without an interface token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the eleven known ones go to Binder's default handling; for example,
            // FIRST_CALL_TRANSACTION + 11 is not handled here.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 10) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            boolean result;
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    // writeTypedObject records whether the value was null, so a null package
                    // arrives as null.
                    SurfaceControlViewHost.SurfacePackage surfacePackage = data.readTypedObject(SurfaceControlViewHost.SurfacePackage.CREATOR);
                    String templateId = data.readString();
                    // Width is read before height, matching the order the Proxy writes them.
                    int width = data.readInt();
                    showSurface(surfacePackage, templateId, width, data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 1: onShow(data.readString()); reply.writeNoException(); return true;
                case 2: {
                    // The code is read before the message, as the Proxy writes them.
                    int errCode = data.readInt();
                    onShowFailed(errCode, data.readString());
                    reply.writeNoException();
                    return true;
                }
                case 3: onFeedBack(); reply.writeNoException(); return true;
                case 4: onClose(); reply.writeNoException(); return true;
                case 5: onClick(); reply.writeNoException(); return true;
                // Cases 6 to 10 break out to the shared reply below instead of returning, so each
                // writes its boolean after the exception header.
                case 6: result = showWeb(data.readTypedObject(Bundle.CREATOR)); break;
                case 7: result = showWebNoVideo(data.readTypedObject(Bundle.CREATOR)); break;
                case 8: result = resumeWeb(); break;
                case 9: result = pauseWeb(); break;
                // Only FIRST_CALL_TRANSACTION + 10 reaches here, because the range check excludes
                // higher codes.
                default: result = destroyWeb(); break;
            }
            reply.writeNoException();
            // The boolean travels as an int; for example, true is sent as 1 and the Proxy reads
            // any non-zero value as true.
            reply.writeInt(result ? 1 : 0);
            return true;
        }

        private static class Proxy implements AdTemplateShowCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel start() {
                // Parcel.obtain hands out pooled parcels. send recycles this one, so it must not
                // be touched after send.
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private boolean send(int index, Parcel data, boolean hasResult) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 make the call two-way: transact blocks until the Stub has replied.
                    remote.transact(FIRST_CALL_TRANSACTION + index, data, reply, 0);
                    // Rethrows any exception recorded in the reply. It must come before the
                    // result, which follows the exception header.
                    reply.readException();
                    // For the void calls hasResult is false, so no int is read and the returned
                    // false is ignored.
                    return hasResult && reply.readInt() != 0;
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void showSurface(SurfaceControlViewHost.SurfacePackage surfacePackage, String templateId, int width, int height) throws RemoteException {
                Parcel data = start();
                // Written as a typed object, so the Stub's readTypedObject at the same position
                // can tell null from a package.
                data.writeTypedObject(surfacePackage, 0);
                data.writeString(templateId);
                data.writeInt(width);
                data.writeInt(height);
                send(0, data, false);
            }

            @Override
            public void onShow(String event) throws RemoteException {
                Parcel data = start();
                data.writeString(event);
                send(1, data, false);
            }

            @Override
            public void onShowFailed(int code, String message) throws RemoteException {
                Parcel data = start();
                data.writeInt(code);
                data.writeString(message);
                send(2, data, false);
            }

            @Override
            public void onFeedBack() throws RemoteException {
                send(3, start(), false);
            }

            @Override
            public void onClose() throws RemoteException {
                send(4, start(), false);
            }

            @Override
            public void onClick() throws RemoteException {
                send(5, start(), false);
            }

            @Override
            public boolean showWeb(Bundle bundle) throws RemoteException {
                Parcel data = start();
                data.writeTypedObject(bundle, 0);
                // A typed object allows a null Bundle, which arrives as null.
                return send(6, data, true);
            }

            @Override
            public boolean showWebNoVideo(Bundle bundle) throws RemoteException {
                Parcel data = start();
                data.writeTypedObject(bundle, 0);
                return send(7, data, true);
            }

            @Override
            public boolean resumeWeb() throws RemoteException {
                return send(8, start(), true);
            }

            @Override
            public boolean pauseWeb() throws RemoteException {
                return send(9, start(), true);
            }

            @Override
            public boolean destroyWeb() throws RemoteException {
                // Index 10 is the highest code the Stub accepts.
                return send(10, start(), true);
            }
        }
    }
}
