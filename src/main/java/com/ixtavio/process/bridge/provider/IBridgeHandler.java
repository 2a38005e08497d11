package com.ixtavio.process.bridge.provider;

import android.content.Context;

import com.ixtavio.process.bridge.annotation.IBridgeTargetIdentify;

/**
 * A bridge target: its {@code @BridgeMethod} methods answer the clients' method ids.
 */
public interface IBridgeHandler {

    interface Factory {
        IBridgeHandler getInstance(Context context, IBridgeTargetIdentify targetId);
    }
}
