package com.ixtavio.process.bridge.server;

import android.content.Context;

import com.ixtavio.process.bridge.client.TargetInfo;

import java.util.List;

/**
 * Chooses which of the installed targets a client may call; null refuses them all.
 */
public interface ServerFilter {
    TargetInfo select(Context context, List<TargetInfo> infoList);
}
