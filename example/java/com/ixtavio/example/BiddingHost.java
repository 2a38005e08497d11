/*
 * Runs bidding in two parts and prints what each produces. First it sets keywords, ad trace and
 * threshold on the SdkManager singletons and clears the stat records. It then drives a
 * BiddingReporter through bid, load, event and request reports and prints the recorded entries.
 * Second it builds a BiddingAdFactory over a host-owned bid list, fills that list only after the
 * factory exists, creates one ad per kind and loads each. The list is printed at the end to show
 * which bids the loads left in it.
 */
package com.ixtavio.example;

import android.app.Activity;

import com.ixtavio.mobad.ad.provider.InitResult;
import com.ixtavio.mobad.bidding.BiddingAdFactory;
import com.ixtavio.mobad.bidding.BiddingReporter;
import com.ixtavio.mobad.bidding.ErrorCodeMapper;
import com.ixtavio.mobad.bidding.ads.BiddingAd;
import com.ixtavio.mobad.bidding.ads.loader.BiddingLoader;
import com.ixtavio.mobad.sdk.SdkManager;
import com.ixtavio.mobad.sdk.StatRecorder;
import com.ixtavio.mobad.sdk.data.bid.BidInfo;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import static com.ixtavio.example.HostApp.print;

/**
 * The host's part for bidding: a reporter for one ad source, and the bidding channel's ads loaded
 * from a bid cache the host fills.
 */
class BiddingHost {

    static void run(Properties in) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkManager.getUserDataManager().setKeyWords(in.getProperty("bidding.keyWords"));
        SdkManager.getUserDataManager().setAdTrace(in.getProperty("bidding.adTrace"));
        SdkManager.getSettings().setBiddingThreshold(Long.parseLong(in.getProperty("bidding.threshold")));
        List<StatRecorder.Record> records = SdkManager.getStatReporter().getRecords();
        // The record list is cleared here, so the loop at 439 prints only what the calls below add
        // to it.
        records.clear();

        BiddingReporter reporter = new BiddingReporter(in.getProperty("bidding.adSource"));
        String posId = in.getProperty("pos.native");
        // The 4 passed to isVipEnabled is the native ad kind, as the print label says.
        print("reporter: threshold=" + reporter.getPriceThreshold() + " vip(native)=" + reporter.isVipEnabled(4));
        // Two bids with prices 150 and 80 are reported against the threshold set from
        // bidding.threshold.
        reporter.reportBiddingWithThreshold("req-1", posId, 1L, 150);
        reporter.reportBiddingWithThreshold("req-2", posId, 2L, 80);
        reporter.onLoadStart();
        // Keywords are changed between onLoadStart and reportLoadSuccess, so the load report shows
        // which value it carries.
        SdkManager.getUserDataManager().setKeyWords("changed after the load started");
        reporter.reportLoadSuccess(posId, "req-3", 120, 150);
        Map<String, String> show = new HashMap<>();
        show.put("posId", posId);
        reporter.reportEvent("event_ad_show", show);
        // A request report is sent through the reporter's settings object rather than the reporter
        // itself.
        reporter.getSettings().reportBiddingRequest("req-4", posId);
        for (StatRecorder.Record record : records) {
            print("  recorded " + record);
        }

        List<BidInfo> cache = new ArrayList<>();
        long expireMs = Long.parseLong(in.getProperty("bidding.expireMs"));
        // The factory gets the empty cache list, a BidInfo with a null position, price 0 and time
        // 0, the expiry span, and an error mapper with no entries.
        BiddingAdFactory factory = new BiddingAdFactory(new BiddingLoader(), cache, new BidInfo(null, 0, 0L), expireMs,
                new ErrorCodeMapper(Collections.<Integer, Integer>emptyMap()));
        // init is called and printed before the cache is filled.
        InitResult init = factory.init(activity);
        print("bidding factory init: success=" + init.success + " message='" + init.message + "'");
        String[] kinds = {"splash", "reward", "interstitial", "feed", "big image", "native"};
        String[] positions = {in.getProperty("pos.splash"), in.getProperty("pos.reward"), in.getProperty("pos.interstitial"),
                in.getProperty("pos.feed"), in.getProperty("pos.template"), in.getProperty("pos.native")};
        long now = System.currentTimeMillis();
        // Prices are 100 + 10 * i: splash 100, reward 110, interstitial 120, feed 130, big image
        // 140, native 150, all stamped with the same now.
        for (int i = 0; i < positions.length; i++) {
            cache.add(new BidInfo(positions[i], 100 + 10 * i, now));
        }
        // An extra splash bid priced 999 and stamped exactly expireMs before now, so its age
        // equals the expiry span.
        cache.add(new BidInfo(positions[0], 999, now - expireMs));
        // The order matches kinds and positions, so ads[i] is the kind printed at kinds[i].
        Object[] ads = {
                factory.createSplashAd(activity, positions[0], "app", true, null, null),
                factory.createRewardAd(activity, positions[1], "app", null, null),
                factory.createInterstitialAd(activity, positions[2], "app", true, null),
                factory.createFeedAd(activity, positions[3], "app", true, null),
                factory.createBigImgAd(activity, null, positions[4], "app", null),
                factory.createNativeAd(activity, positions[5], "app", 320, 180, null, null)};
        for (int i = 0; i < ads.length; i++) {
            BiddingAd ad = (BiddingAd) ads[i];
            // Each ad is cast to BiddingAd before load; a different returned type would throw
            // ClassCastException.
            boolean loaded = ad.load();
            print("  " + kinds[i] + " -> " + ad.getClass().getSimpleName() + " load=" + loaded + " ecpm=" + ad.getEcpm());
        }
        BiddingAd again = (BiddingAd) ads[0];
        // The splash ad is loaded a second time after its fresh bid was used by the first load.
        print("  splash again (only an expired bid left) load=" + again.load() + " errorCode=" + again.getErrorCode());
        // The express and media results are printed as the factory returns them, null included.
        print("  express -> " + factory.createNativeExpressAd(activity, in.getProperty("pos.express"), "app", null));
        print("  media -> " + factory.createMediaAd(activity, "media", "app", null, null));
        print("  bid cache left: " + cache);
    }
}
