/*
 * Relays video playback events (play, pause, progress, duration, completion, error, seek) from a
 * binder stub to a wrapped callback without calling it directly. Each method wraps the forwarding
 * call in a Runnable and returns at once. The callback therefore runs wherever TaskDispatcher runs
 * its tasks, not on the caller's thread. Event arguments are captured when the event arrives, but
 * the callback field is read only when the task runs. Replacing or nulling the field later changes
 * which callback, if any, receives events already queued.
 */
package com.ixtavio.mobad.ipc.proxy;

import android.os.RemoteException;

import com.ixtavio.mobad.web.WebVideoShowCallback;
import com.ixtavio.mobad.service.TaskDispatcher;

/**
 * Hands every incoming callback to the task dispatcher, which then forwards it to the wrapped callback.
 */
public class CallbackProxy extends WebVideoShowCallback.Stub {
    /**
     * Public and non-final, so it can be swapped or cleared after construction. Each queued task
     * rereads it, and a null value makes that task do nothing.
     */
    public WebVideoShowCallback callback;

    public CallbackProxy(WebVideoShowCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPlay() throws RemoteException {
        // The stub method never throws. A RemoteException raised by the wrapped callback is caught
        // inside the task and dropped, so it never reaches the dispatcher.
        postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != CallbackProxy.this.callback) {
                        CallbackProxy.this.callback.onPlay();
                    }
                } catch (RemoteException e) {
                }
            }
        });
    }

    /**
     * The single path for every event: all forwarding goes through TaskDispatcher.dispatch and
     * nothing else.
     */
    private void postTask(Runnable task) {
        TaskDispatcher.dispatch(task);
    }

    @Override
    public void onPause() throws RemoteException {
        postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != CallbackProxy.this.callback) {
                        CallbackProxy.this.callback.onPause();
                    }
                } catch (RemoteException e) {
                }
            }
        });
    }

    @Override
    public void onProgress(final long progress) throws RemoteException {
        // progress is final so the anonymous Runnable keeps the value passed to this call.
        postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != CallbackProxy.this.callback) {
                        CallbackProxy.this.callback.onProgress(progress);
                    }
                } catch (RemoteException e) {
                }
            }
        });
    }

    @Override
    public void onDuration(final long duration) throws RemoteException {
        postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != CallbackProxy.this.callback) {
                        CallbackProxy.this.callback.onDuration(duration);
                    }
                } catch (RemoteException e) {
                }
            }
        });
    }

    @Override
    public void onComplete() throws RemoteException {
        postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != CallbackProxy.this.callback) {
                        CallbackProxy.this.callback.onComplete();
                    }
                } catch (RemoteException e) {
                }
            }
        });
    }

    @Override
    public void onError(final int what, final String extra) throws RemoteException {
        // what and extra are passed through untouched; this code does not check the code or a null
        // extra.
        postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != CallbackProxy.this.callback) {
                        CallbackProxy.this.callback.onError(what, extra);
                    }
                } catch (RemoteException e) {
                }
            }
        });
    }

    @Override
    public void onSeek(final long seek) throws RemoteException {
        postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != CallbackProxy.this.callback) {
                        CallbackProxy.this.callback.onSeek(seek);
                    }
                } catch (RemoteException e) {
                }
            }
        });
    }
}
