package com.ixtavio.mobad.sdk;

import android.content.Context;

import com.ixtavio.cmn.an.thread.ThreadPool;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Callable;

/**
 * Ad policy: the category of each error code, the VIP (ad-free) status by ad type, and the record
 * of VIP exercises and policy requests. Nobody is VIP unless it is set.
 */
public class PolicyService {

    private final Map<Integer, Integer> categories = new ConcurrentHashMap<>();
    private final Set<Integer> vipAdTypes = ConcurrentHashMap.newKeySet();
    private final List<Map<String, String>> vipExercises = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();

    /** The category configured for the error code; 0 when none is. */
    public int getCategoryId(int errorCode) {
        Integer category = categories.get(errorCode);
        return null == category ? 0 : category;
    }

    public void setCategoryId(int errorCode, int categoryId) {
        categories.put(errorCode, categoryId);
    }

    /** Records the request on the pool; the task gives the error's category. */
    public FutureTask<Integer> submitRequest(Context context, final String requestId, final int error) {
        FutureTask<Integer> task = new FutureTask<>(new Callable<Integer>() {
            @Override
            public Integer call() {
                requests.add(requestId + ":" + error);
                return getCategoryId(error);
            }
        });
        ThreadPool.execute(task);
        return task;
    }

    public List<String> getRequests() {
        return requests;
    }

    public boolean isVipEnabled(int adType) {
        return vipAdTypes.contains(adType);
    }

    public void setVipEnabled(int adType, boolean enabled) {
        if (enabled) {
            vipAdTypes.add(adType);
        } else {
            vipAdTypes.remove(adType);
        }
    }

    public void reportVipExercise(Map<String, String> params) {
        vipExercises.add(params);
    }

    public List<Map<String, String>> getVipExercises() {
        return vipExercises;
    }
}
