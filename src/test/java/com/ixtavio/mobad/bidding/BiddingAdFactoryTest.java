/*
 * Checks that BiddingAdFactory builds bidding ads that take their price from a shared list of
 * BidInfo entries. The factory is given the test's own cache list, an empty BidInfo, an expiry of
 * EXPIRE milliseconds and an ErrorCodeMapper that turns BiddingAd.NO_BID into -7. Each test fills
 * the cache through bid and then calls load on the ads. A successful load removes the matching bid
 * from the list, and kinds the factory does not support come back as null.
 */
package com.ixtavio.mobad.bidding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixtavio.mobad.ad.provider.InitResult;
import com.ixtavio.mobad.bidding.ads.BiddingAd;
import com.ixtavio.mobad.bidding.ads.BiddingBigImgAd;
import com.ixtavio.mobad.bidding.ads.BiddingFeedAd;
import com.ixtavio.mobad.bidding.ads.BiddingInterstitialAd;
import com.ixtavio.mobad.bidding.ads.BiddingNativeAd;
import com.ixtavio.mobad.bidding.ads.BiddingRewardAd;
import com.ixtavio.mobad.bidding.ads.BiddingSplashAd;
import com.ixtavio.mobad.bidding.ads.loader.BiddingLoader;
import com.ixtavio.mobad.sdk.data.bid.BidInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BiddingAdFactoryTest {

    /**
     * Age in milliseconds at which a bid stops being usable; the second test shows a bid exactly
     * this old being skipped.
     */
    private static final long EXPIRE = 60_000L;

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<BidInfo> cache = new ArrayList<>();
    /**
     * Holds the same list object as cache, so bids the test adds later are seen by every ad this
     * factory makes.
     */
    private final BiddingAdFactory factory = new BiddingAdFactory(new BiddingLoader(), cache,
            new BidInfo(null, 0, 0L), EXPIRE, new ErrorCodeMapper(Collections.singletonMap(BiddingAd.NO_BID, -7)));

    /**
     * Stamps the bid ageMs before now. An ageMs of 0 gives a fresh bid; EXPIRE gives an expired
     * one.
     */
    private void bid(String posId, int price, long ageMs) {
        cache.add(new BidInfo(posId, price, System.currentTimeMillis() - ageMs));
    }

    @Test
    public void eachKindIsCreatedAndLoadedFromTheSharedCache() {
        InitResult result = factory.init(activity);
        assertTrue(result.success);
        assertEquals("", result.message);
        BiddingAd[] ads = {
                (BiddingSplashAd) factory.createSplashAd(activity, "s", "app", true, null, null),
                (BiddingRewardAd) factory.createRewardAd(activity, "r", "app", null, null),
                (BiddingInterstitialAd) factory.createInterstitialAd(activity, "i", "app", true, null),
                (BiddingFeedAd) factory.createFeedAd(activity, "f", "app", true, null),
                (BiddingBigImgAd) factory.createBigImgAd(activity, null, "b", "app", null),
                (BiddingNativeAd) factory.createNativeAd(activity, "n", "app", 320, 180, null, null)};
        // Bids are added only after the ads exist, so each ad must look up the cache at load time
        // rather than at creation.
        String[] positions = {"s", "r", "i", "f", "b", "n"};
        for (int i = 0; i < positions.length; i++) {
            // Position i is bid at 100 + i; for example n, the sixth, is bid at 105, so each eCPM
            // shows the ad took its own bid.
            bid(positions[i], 100 + i, 0L);
        }
        for (int i = 0; i < ads.length; i++) {
            assertTrue(ads[i].load());
            assertEquals(100 + i, ads[i].getEcpm());
            assertEquals(positions[i], ads[i].getBid().posId);
        }
        // Each of the six loads removed its bid from the list.
        assertTrue(cache.isEmpty());

        // Express, activity media and media ads are not provided by this factory and come back as
        // null.
        assertNull(factory.createNativeExpressAd(activity, "e", "app", null));
        assertNull(factory.createActivityMediaAd(activity, "m", "app", null, null));
        assertNull(factory.createMediaAd(activity, "m", "app", null, null));
    }

    @Test
    public void aBidIsUsedOnlyWhileItHasNotExpired() {
        BiddingAd splash = (BiddingAd) factory.createSplashAd(activity, "s", "app", false, null, null);
        // Of the two bids for s, the one at 300 is exactly EXPIRE old and is skipped. The one at
        // 250 is 5 seconds younger and wins, and the bid for other is left alone.
        bid("s", 300, EXPIRE);
        bid("other", 200, 0L);
        bid("s", 250, EXPIRE - 5_000L);
        assertTrue(splash.load());
        assertEquals(250, splash.getEcpm());
        // Only the bid for other is left: the used bid was taken and the expired one was dropped
        // with it.
        assertEquals(1, cache.size());

        // A second load finds no usable bid for s and fails with NO_BID mapped to -7, and the eCPM
        // falls back to 0.
        assertFalse(splash.load());
        assertEquals(-7, splash.getErrorCode());
        assertEquals(0, splash.getEcpm());
        assertEquals("other", cache.get(0).posId);
    }
}
