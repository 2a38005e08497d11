/*
 * Stand-in for the Tencent GDT (YLH) ad SDK, which no public registry serves. Not the SDK: its ad
 * server is replaced by this inventory, which the caller fills per position id.
 */
package com.qq.e.comm;

import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ads the stand-in SDK serves: per position id, the configured ads, or an error. A position
 * with neither answers "no fill". Every answer and event is delivered on the main thread, later,
 * as the SDK does.
 */
public final class AdInventory {

    public static final int NO_FILL = 5004;

    private static final Map<String, List<Ad>> ADS = new HashMap<>();
    private static final Map<String, AdError> ERRORS = new HashMap<>();

    /** One ad as the SDK's server would describe it, and the bidding notices the SDK got for it. */
    public static class Ad {
        public String title = "";
        public String desc = "";
        public String iconUrl;
        public String imgUrl;
        public List<String> imgList = new ArrayList<>();
        /** 1 icon, 2 video, 3 three images, 4 one image. */
        public int patternType = 4;
        public int pictureWidth = 1280;
        public int pictureHeight = 720;
        public int ecpm;
        public boolean appAd;
        public int videoDuration;
        /** Non-zero: the video fails with this code instead of playing. */
        public int videoErrorCode;
        /** The ad fails to render. */
        public boolean renderFails;
        /** App (MIIT) info, present when appName is set. */
        public String appName;
        public String authorName;
        public String versionName;
        public String privacyUrl;
        public String permissionsUrl;
        public String descriptionUrl;
        /** What the SDK was told; -1 until then. */
        public int winPrice = -1;
        public int lossPrice = -1;
        public int bidEcpm = -1;
    }

    public interface Answer {
        void onAds(List<Ad> ads);

        void onError(AdError error);
    }

    public static synchronized void put(String posId, Ad... ads) {
        ERRORS.remove(posId);
        ADS.put(posId, new ArrayList<>(Arrays.asList(ads)));
    }

    public static synchronized void fail(String posId, int code, String msg) {
        ADS.remove(posId);
        ERRORS.put(posId, new AdError(code, msg));
    }

    public static synchronized void clear() {
        ADS.clear();
        ERRORS.clear();
    }

    /** Answers a load of at most count ads for posId, later on the main thread. */
    public static void load(String posId, final int count, final Answer answer) {
        final List<Ad> ads;
        final AdError error;
        synchronized (AdInventory.class) {
            ads = ADS.get(posId);
            error = ERRORS.get(posId);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (null != error) {
                    answer.onError(error);
                } else if (null == ads || ads.isEmpty()) {
                    answer.onError(new AdError(NO_FILL, "no ad fill"));
                } else {
                    answer.onAds(new ArrayList<>(ads.subList(0, Math.min(Math.max(count, 1), ads.size()))));
                }
            }
        });
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
