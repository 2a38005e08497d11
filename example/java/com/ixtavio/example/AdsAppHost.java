/*
 * Loads ads from AdsAppService over the process bridge with two selectors in turn. The first keeps
 * only packages AdsManager trusts, and the second picks AdsAppService.PACKAGE. run installs and
 * stocks the service and initialises AdsManager before asking it about trust. It re-initialises
 * the AdDispatcher singleton before each group of loads. Each load builds its own AdLoader and
 * blocks on a latch while idling the main looper, so each load ends, whether it succeeds or fails,
 * before the next one starts.
 */
package com.ixtavio.example;

import static com.ixtavio.example.HostApp.print;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.ixtavio.ads.standin.AdsAppService;
import com.ixtavio.mobad.core.AdData;
import com.ixtavio.mobad.core.AdRequest;
import com.ixtavio.mobad.core.AdResponse;
import com.ixtavio.mobad.core.AppExtraInfo;
import com.ixtavio.mobad.core.MultiAdData;
import com.ixtavio.mobad.core.MultiAdResponse;
import com.ixtavio.mobad.entry.AdDispatcher;
import com.ixtavio.mobad.entry.AdLoader;
import com.ixtavio.mobad.entry.AdsManager;
import com.ixtavio.process.bridge.client.TargetInfo;
import com.ixtavio.process.bridge.selector.TargetSelector;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The host's part for the link to the ads app: the device gets the stand-in ads app (stubs/); the
 * trust check refuses it, so the host starts behind that check, at AdDispatcher with its own
 * selector, and loads single, video and multi ads through AdLoader.
 */
class AdsAppHost {

    static void run(Properties in) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installAdsApp(app);
        // adsapp.positions is a comma list; each position's ads come from adsapp.stock.<pos>,
        // defaulting to empty.
        for (String pos : in.getProperty("adsapp.positions").split(",")) {
            String stock = in.getProperty("adsapp.stock." + pos, "");
            // An empty stock becomes an empty array: "".split(",") would give [""], one blank
            // entry instead of none.
            AdsAppService.stock(pos, 0, stock.isEmpty() ? new String[0] : stock.split(","));
        }

        // AdsManager is initialised before isPackageTrusted is asked about either package.
        AdsManager.getInstance().init(app);
        print("AdsManager trusts the stand-in " + AdsAppService.PACKAGE + ": "
                + AdsManager.getInstance().isPackageTrusted(AdsAppService.PACKAGE));
        print("AdsManager trusts " + AdsManager.adsPackageName + " (not installed): "
                + AdsManager.getInstance().isPackageTrusted(AdsManager.adsPackageName));
        // AdCreator's selector: only what AdsManager trusts.
        AdDispatcher.getInstance().init(app, initBundle(in), new TargetSelector() {
            @Override
            public TargetInfo select(Context context, List<TargetInfo> infoList) {
                for (TargetInfo info : infoList) {
                    // Keeps the first package AdsManager trusts; null when none is trusted leaves
                    // the next load with no chosen target.
                    if (AdsManager.getInstance().isPackageTrusted(info.getPackageName())) {
                        return info;
                    }
                }
                return null;
            }
        }, null, e -> print("  bridge error: " + e.getMessage()));
        // The same position is loaded under both selectors, so their two results can be compared.
        String first = in.getProperty("adsapp.pos.single");
        load(app, "single ad through the trusted selector", first, 1, in);

        // Behind the check: the host's own selector accepts the stand-in's package.
        AdDispatcher.getInstance().init(app, initBundle(in), new TargetSelector() {
            @Override
            public TargetInfo select(Context context, List<TargetInfo> infoList) {
                for (TargetInfo info : infoList) {
                    if (AdsAppService.PACKAGE.equals(info.getPackageName())) {
                        return info;
                    }
                }
                return null;
            }
        }, null, e -> print("  bridge error: " + e.getMessage()));
        // The kind argument picks the fetch call: 1 single, 2 video, 3 multi; the last load uses a
        // position meant to have no stock.
        load(app, "single ad", first, 1, in);
        load(app, "video ad", in.getProperty("adsapp.pos.video"), 2, in);
        load(app, "multi ad", in.getProperty("adsapp.pos.multi"), 3, in);
        load(app, "single ad, no fill", in.getProperty("adsapp.pos.empty"), 1, in);
    }

    /**
     * A new bundle is made on each call, carrying only appId.
     */
    private static Bundle initBundle(Properties in) {
        Bundle bundle = new Bundle();
        bundle.putString("appId", in.getProperty("appId"));
        return bundle;
    }

    /** Puts the stand-in ads app on the emulated device: its server service, bound by action. */
    private static void installAdsApp(Application app) {
        ComponentName server = new ComponentName(AdsAppService.PACKAGE, AdsAppService.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(server);
        shadowOf(app.getPackageManager()).addIntentFilterForService(server, new IntentFilter(AdsAppService.ACTION));
        // Binding an intent with ACTION and this component returns the service's onBind(null)
        // binder, so the bridge connects in-process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(AdsAppService.ACTION).setComponent(server),
                server, Robolectric.setupService(AdsAppService.class).onBind(null));
    }

    /** kind: 1 single, 2 video, 3 multi. */
    private static void load(Application app, String what, String pos, int kind, Properties in) throws Exception {
        print(what + " for position " + pos + ":");
        // Counted down by whichever callback arrives first; the loop at the end waits on it.
        final CountDownLatch done = new CountDownLatch(1);
        AdLoader loader = new AdLoader(app, null, pos);
        // Request id is "req-<pos>-<kind>", so position "100" with kind 2 gives "req-100-2"; a
        // missing adsapp.timeout makes Long.parseLong throw NumberFormatException.
        AdRequest request = new AdRequest("req-" + pos + "-" + kind, pos, kind, 0, true,
                Long.parseLong(in.getProperty("adsapp.timeout")), false, 0, new AppExtraInfo(570000, ""));
        AdLoader.AdLoadListener listener = new AdLoader.AdLoadListener() {
            @Override
            public void onLoadSuccess(AdResponse response, AdData data) {
                print("  loaded: session=" + response.getSessionId()
                        + (null == data ? "" : " title='" + data.getTitle() + "' target=" + data.getTargetUrl()));
                done.countDown();
            }

            @Override
            public void onLoadFail(int code, String errMsg) {
                print("  failed: " + code + " " + errMsg);
                done.countDown();
            }
        };
        if (kind == 1) {
            loader.fetchAd(request, listener);
        } else if (kind == 2) {
            loader.fetchVideoAd(request, listener);
        } else {
            // Multi results arrive through their own listener type; each item in the list prints
            // with its own session id.
            loader.fetchMultiAd(request, new AdLoader.MultiAdLoadListener() {
                @Override
                public void onLoadSuccess(MultiAdResponse response, MultiAdData data) {
                    for (AdData ad : data.getItems()) {
                        print("  loaded: session=" + ad.getSessionId() + " title='" + ad.getTitle() + "'");
                    }
                    done.countDown();
                }

                @Override
                public void onLoadFail(int code, String errMsg) {
                    // A multi failure is passed on to the single listener, so it prints the same
                    // way and counts down the same latch.
                    listener.onLoadFail(code, errMsg);
                }
            });
        }
        // Waits in 10 ms slices and idles the main looper between them so callbacks posted there
        // can run; there is no overall limit, so it keeps waiting until one of the listeners
        // counts down.
        while (!done.await(10, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
