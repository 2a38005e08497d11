/*
 * Sends bridge calls to a bound service: callForResult encodes the call, connect returns a cached
 * or newly bound binder, and one transact carries the call. The reply becomes the result or a
 * BridgeExecuteException. The volatile service field is shared with the connection callbacks;
 * connect and disconnect are synchronized, and disconnect clears the field after a failed call or
 * a filter change, so the next call selects and binds again.
 */
package com.ixtavio.process.bridge.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.ixtavio.process.bridge.annotation.IBridgeTargetIdentify;
import com.ixtavio.process.bridge.provider.BridgeDispatchException;
import com.ixtavio.process.bridge.provider.BridgeExecuteException;
import com.ixtavio.process.bridge.provider.BridgeWire;
import com.ixtavio.process.bridge.server.ServerFilter;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Client of a bridge target in a bound service: binds the service the filter picks for
 * {@link #defaultActions} (once, until it dies or the filter changes) and sends each call as one
 * transaction in the {@link BridgeWire} format. Calls block, so they must not run on the main thread.
 */
public abstract class BaseServiceClient extends BridgeClient {

    /**
     * How long connect waits for onServiceConnected before unbinding and giving up.
     */
    private static final long BIND_TIMEOUT_MS = 10 * 1000;
    /** Connection callbacks run on the binding thread's side, never needing the main thread. */
    private static final Executor DIRECT = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    protected IBridgeTargetIdentify mTargetIdentify;
    private volatile IBinder service;
    private ServiceConnection connection;

    public BaseServiceClient(Context context, ServerFilter filter, Bundle extras) {
        super(context, filter, extras);
    }

    @Override
    public void setServerFilter(ServerFilter filter) {
        super.setServerFilter(filter);
        // Drops the current binding so the next call selects a target under the new filter.
        disconnect();
    }

    protected void checkMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("bridge call on the main thread");
        }
    }

    protected void checkNullResultType(Object result, Class<?> type) throws BridgeExecuteException {
        // For example, a null result expected as int.class fails with CODE_NULL_RESULT, while a
        // null for Integer.class passes.
        if (null == result && type.isPrimitive()) {
            throw new BridgeExecuteException("null result for " + type, BridgeExecuteException.CODE_NULL_RESULT);
        }
    }

    protected void call(Context context, String targetClass, IBridgeTargetIdentify identify, int methodId, Object... args)
            throws BridgeExecuteException, BridgeDispatchException {
        callForResult(context, targetClass, identify, methodId, args);
    }

    /**
     * Sends the call and returns the target's result. {@code identify} names the target instance for
     * targets that have several; these clients use the target's single instance and pass null.
     */
    protected Object callForResult(Context context, String targetClass, IBridgeTargetIdentify identify, int methodId, Object... args)
            throws BridgeExecuteException, BridgeDispatchException {
        // Encoding comes first, so an unsupported argument fails with BridgeDispatchException
        // before any bind is tried.
        Bundle call = BridgeWire.writeCall(targetClass, methodId, extras, args);
        IBinder binder = connect(context);
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(BridgeWire.DESCRIPTOR);
            data.writeBundle(call);
            binder.transact(BridgeWire.TRANSACTION_CALL, data, reply, 0);
            // Rethrows an exception the service wrote into the reply; BridgeBinder writes none and
            // puts its errors in the result Bundle instead.
            reply.readException();
            // readResult throws BridgeExecuteException for an error code; as a checked exception
            // it passes the catch below, so a failure inside the target keeps the binding.
            return BridgeWire.readResult(reply.readBundle(getClass().getClassLoader()), getClass().getClassLoader());
        } catch (RemoteException | RuntimeException e) {
            // On a transport or decoding failure the binder is dropped, so the next call binds
            // again.
            disconnect();
            throw new BridgeDispatchException("call " + targetClass + "#" + methodId + " failed", e);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    private synchronized IBinder connect(Context context) throws BridgeDispatchException {
        IBinder bound = service;
        // A cached binder is reused only while its process is alive; otherwise a target is
        // selected and bound again.
        if (null != bound && bound.isBinderAlive()) {
            return bound;
        }
        TargetInfo target = selectTarget(context, false);
        Intent intent = new Intent(target.getAction()).setClassName(target.getPackageName(), target.getClassName());
        // The calling thread blocks on this latch until onServiceConnected stores the binder, for
        // up to BIND_TIMEOUT_MS.
        final CountDownLatch latch = new CountDownLatch(1);
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = binder;
                latch.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clears the cache, so the next connect binds again.
                service = null;
            }
        };
        Context app = context.getApplicationContext();
        try {
            if (!app.bindService(intent, Context.BIND_AUTO_CREATE, DIRECT, conn)) {
                // Unbinds even when binding was refused, so the connection is not left registered.
                app.unbindService(conn);
                throw new BridgeDispatchException("bind refused: " + target);
            }
            // A null service after the wait also counts as a failure.
            if (!latch.await(BIND_TIMEOUT_MS, TimeUnit.MILLISECONDS) || null == service) {
                app.unbindService(conn);
                throw new BridgeDispatchException("bind timeout: " + target);
            }
        } catch (InterruptedException | SecurityException e) {
            throw new BridgeDispatchException("bind failed: " + target, e);
        }
        connection = conn;
        return service;
    }

    private synchronized void disconnect() {
        service = null;
        if (null != connection) {
            try {
                // unbindService throws IllegalArgumentException for a connection it no longer
                // knows, and that is ignored here.
                mContext.getApplicationContext().unbindService(connection);
            } catch (IllegalArgumentException ignored) {
                // already unbound
            }
            connection = null;
        }
    }
}
