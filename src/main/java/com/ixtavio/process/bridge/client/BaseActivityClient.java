package com.ixtavio.process.bridge.client;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixtavio.process.bridge.provider.BridgeDispatchException;
import com.ixtavio.process.bridge.provider.BridgeExecuteException;
import com.ixtavio.process.bridge.provider.BridgeWire;

/**
 * Client of a bridge target that is an activity: starts {@link #getTargetClass()} in the package the
 * filter picks for {@link #defaultActions}, the call in the {@link BridgeWire} format as its extra.
 */
public abstract class BaseActivityClient extends BridgeClient {

    public BaseActivityClient(Context context, Bundle extras) {
        super(context, null, extras);
    }

    protected abstract String getTargetClass();

    protected void call(Activity activity, String targetClass, int methodId, Object... args)
            throws BridgeExecuteException, BridgeDispatchException {
        TargetInfo target = selectTarget(activity, true);
        Intent intent = new Intent(target.getAction())
                .setClassName(target.getPackageName(), getTargetClass())
                .putExtra(BridgeWire.EXTRA_CALL, BridgeWire.writeCall(targetClass, methodId, extras, args));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            throw new BridgeDispatchException("start " + target + " failed", e);
        }
    }
}
