package com.ixtavio.mobad.core;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.SurfaceControlViewHost;

/**
 * 模板渲染回调: the ads app reports a remote-rendered template through it (AdServer id 5).
 */
public interface AdTemplateShowCallback extends IInterface {

    void showSurface(SurfaceControlViewHost.SurfacePackage surfacePackage, String templateId, int width, int height) throws RemoteException;

    void onEvent(String event) throws RemoteException;

    void onShowFailed(int code, String message) throws RemoteException;

    void onShown() throws RemoteException;

    void onClick() throws RemoteException;

    void onClose() throws RemoteException;

    boolean dispatchBundle(Bundle bundle) throws RemoteException;

    boolean handleBundle(Bundle bundle) throws RemoteException;

    boolean isShowing() throws RemoteException;

    boolean isAvailable() throws RemoteException;

    boolean isExpired() throws RemoteException;

    public abstract static class Stub extends Binder implements AdTemplateShowCallback {
        private static final String DESCRIPTOR = "com.ixtavio.mobad.core.AdTemplateShowCallback";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
