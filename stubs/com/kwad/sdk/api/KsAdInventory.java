/*
 * Stand-in for the Kuaishou (Ks) ad SDK, which no public registry serves. Not the SDK: its ad
 * server is replaced by this inventory, which the caller fills per scene (position) id.
 */
package com.kwad.sdk.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ads the stand-in SDK serves: per scene id, the configured ads, or an error. A scene with
 * neither answers "no fill". Every answer and event is delivered on the main thread, later, as the
 * SDK does.
 */
public final class KsAdInventory {

    public static final int NO_FILL = 40003;

    private static final Map<Long, List<Ad>> ADS = new HashMap<>();
    private static final Map<Long, Object[]> ERRORS = new HashMap<>();

    /** One ad as the SDK's server would describe it, and the bidding notices the SDK got for it. */
    public static class Ad {
        public String appName = "";
        public String description = "";
        public String actionDescription = "";
        public String iconUrl;
        public String sourceLogoUrl;
        public String appVersion;
        public String corporationName;
        public String privacyUrl;
        public String permissionUrl;
        public String introductionUrl;
        /** 1 app download, 2 landing page. */
        public int interactionType = 2;
        /** 1 video, 2 one image, 3 image group. */
        public int materialType = 2;
        public List<KsImage> images = new ArrayList<>();
        public int videoWidth = 1280;
        public int videoHeight = 720;
        /** In seconds: a full-screen video ends (and a splash closes) after it. */
        public int videoDuration = 5;
        /** Non-zero: the video fails with this code instead of playing. */
        public int videoErrorCode;
        public int ecpm;
        /** What the SDK was told; -1 until then. */
        public int winPrice = -1;
        public int exposureFailedStatus = -1;
        public int lossPrice = -1;
    }

    public interface Answer {
        void onAds(List<Ad> ads);

        void onError(int code, String msg);
    }

    public static synchronized void put(long posId, Ad... ads) {
        ERRORS.remove(posId);
        ADS.put(posId, new ArrayList<>(Arrays.asList(ads)));
    }

    public static synchronized void fail(long posId, int code, String msg) {
        ADS.remove(posId);
        ERRORS.put(posId, new Object[]{code, msg});
    }

    public static synchronized void clear() {
        ADS.clear();
        ERRORS.clear();
    }

    /** Answers a load of the ads of posId, later on the main thread. */
    static void load(long posId, final Answer answer) {
        final List<Ad> ads;
        final Object[] error;
        synchronized (KsAdInventory.class) {
            ads = ADS.get(posId);
            error = ERRORS.get(posId);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (null != error) {
                    answer.onError((Integer) error[0], (String) error[1]);
                } else if (null == ads || ads.isEmpty()) {
                    answer.onError(NO_FILL, "no ad fill");
                } else {
                    answer.onAds(new ArrayList<>(ads));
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
