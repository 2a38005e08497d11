/*
 * A Binder interface that declares no calls of its own. The Stub registers its descriptor so
 * asInterface returns the local object in the same process. In another process it returns a Proxy,
 * which can do no more than hand back the remote binder from asBinder.
 */
package com.ixtavio.mobad.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Handle on a shown ad that the ads app hands back with its show callbacks.
 */
public interface ShowInvoker extends IInterface {

    public abstract static class Stub extends Binder implements ShowInvoker {
        private static final String DESCRIPTOR = "com.ixtavio.mobad.core.ShowInvoker";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ShowInvoker asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // The local object is found only when a Stub in this process attached this same
            // descriptor.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ShowInvoker) {
                return (ShowInvoker) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ShowInvoker {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
