/*
 * Stand-in for the ByteDance CSJ (Pangle) ad SDK, which no public registry serves. Not the SDK: its
 * ad server is replaced by this inventory, which the caller fills per code id.
 */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ads the stand-in SDK serves: per code id, the configured ads, or an error. A code id with
 * neither answers "no fill". Answers and events come later on the main thread, as the SDK's do.
 */
public final class TTAdInventory {

    public static final int NO_FILL = 20001;

    private static final Map<String, List<Ad>> ADS = new HashMap<>();
    private static final Map<String, CSJAdError> ERRORS = new HashMap<>();
    static volatile boolean initialized;

    /** One ad as the SDK's server would describe it, and the bidding notices the SDK got for it. */
    public static class Ad {
        public String title = "";
        public String desc = "";
        public String buttonText = "";
        public String iconUrl;
        public List<String> imageUrls = new ArrayList<>();
        /** 2 small image, 3 large image, 4 group image, 5 video, 16 vertical video. */
        public int imageMode = 3;
        /** Seconds, as the SDK gives it. */
        public double videoDuration;
        public int price;
        /** 3 landing page, 4 download. */
        public int interactionType = 3;
        public boolean renderFails;
        /** The video fails instead of playing to its end. */
        public boolean videoFails;
        /** Whether the reward is granted once the video ends. */
        public boolean rewardValid = true;
        /** App compliance info, present when appName is set. */
        public String appName;
        public String appVersion;
        public String developerName;
        public String privacyUrl;
        public String functionDescUrl;
        public Map<String, String> permissions = new HashMap<>();
        /** What the SDK was told; null until then. */
        public Double winPrice;
        public Double lossPrice;
    }

    public interface Answer {
        void onAds(List<Ad> ads);

        void onError(CSJAdError error);
    }

    public static synchronized void put(String codeId, Ad... ads) {
        ERRORS.remove(codeId);
        ADS.put(codeId, new ArrayList<>(Arrays.asList(ads)));
    }

    public static synchronized void fail(String codeId, int code, String msg) {
        ADS.remove(codeId);
        ERRORS.put(codeId, new CSJAdError(code, msg));
    }

    /** Forgets every ad and error, and the SDK's init. */
    public static synchronized void clear() {
        ADS.clear();
        ERRORS.clear();
        initialized = false;
    }

    /** Answers a load of at most count ads for codeId, later on the main thread. */
    static void load(String codeId, final int count, final Answer answer) {
        final List<Ad> ads;
        final CSJAdError error;
        synchronized (TTAdInventory.class) {
            ads = ADS.get(codeId);
            error = ERRORS.get(codeId);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (null != error) {
                    answer.onError(error);
                } else if (null == ads || ads.isEmpty()) {
                    answer.onError(new CSJAdError(NO_FILL, "no ad fill"));
                } else {
                    answer.onAds(new ArrayList<>(ads.subList(0, Math.min(Math.max(count, 1), ads.size()))));
                }
            }
        });
    }

    static void post(Runnable task) {
        postDelayed(task, 0);
    }

    static void postDelayed(Runnable task, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMs);
    }
}
