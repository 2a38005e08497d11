package com.ixtavio.process.bridge.client;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.ixtavio.process.bridge.provider.BridgeDispatchException;
import com.ixtavio.process.bridge.server.ServerFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What both bridge clients share: the actions their targets answer, the extras sent with every
 * call, and the filter that picks the target among the installed ones.
 */
abstract class BridgeClient {

    protected Context mContext;
    /** Set by subclasses after super(): read it only when a call is made. */
    protected String[] defaultActions;
    protected final Bundle extras;
    private volatile ServerFilter serverFilter;

    BridgeClient(Context context, ServerFilter filter, Bundle extras) {
        this.mContext = context;
        this.serverFilter = filter;
        this.extras = extras;
    }

    public void setServerFilter(ServerFilter filter) {
        this.serverFilter = filter;
    }

    /**
     * Lists the components answering {@link #defaultActions} and lets the filter choose; without a
     * filter the first one is taken.
     */
    TargetInfo selectTarget(Context context, boolean activity) throws BridgeDispatchException {
        List<TargetInfo> infos = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        String[] actions = defaultActions;
        for (String action : null == actions ? new String[0] : actions) {
            Intent intent = new Intent(action);
            List<ResolveInfo> found = activity ? pm.queryIntentActivities(intent, 0) : pm.queryIntentServices(intent, 0);
            for (ResolveInfo info : found) {
                ComponentInfo component = activity ? info.activityInfo : info.serviceInfo;
                infos.add(new TargetInfo(component.packageName, component.name, action));
            }
        }
        ServerFilter filter = serverFilter;
        TargetInfo target = null == filter ? (infos.isEmpty() ? null : infos.get(0)) : filter.select(context, infos);
        if (null == target) {
            throw new BridgeDispatchException("no target for " + Arrays.toString(actions) + " among " + infos);
        }
        return target;
    }
}
