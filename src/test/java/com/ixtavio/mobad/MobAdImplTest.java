/*
 * Checks MobAdImpl's life cycle: init reports success once per init–destroy cycle, destroy clears
 * the status, and a null listener is allowed. It then checks which concrete type each create
 * method returns after init. Interstitial, feed and template ads come back null before init, after
 * destroy, or when getManager returns null, while native ads are still made. JUnit builds a new
 * instance per test, so the success counter starts at zero each time.
 */
package com.ixtavio.mobad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.ixtavio.mobad.feed.FeedAdImpl;
import com.ixtavio.mobad.feed.TemplateAdImpl;
import com.ixtavio.mobad.oversea.OverseaExpressAd;
import com.ixtavio.mobad.oversea.OverseaFullScreenAd;
import com.ixtavio.mobad.oversea.OverseaNativeAd;
import com.ixtavio.mobad.oversea.OverseaRewardVideoAd;
import com.ixtavio.mobad.oversea.OverseaSplashAd;
import com.ixtavio.mobad.splash.SplashAdImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MobAdImplTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AtomicInteger successes = new AtomicInteger();

    private void init(MobAdImpl sdk) {
        // Each successful init bumps successes, the count the life-cycle test checks.
        sdk.init(app, "store", "Host", "30123456", false, successes::incrementAndGet);
    }

    @Test
    public void initRunsOnceUntilDestroy() {
        MobAdImpl sdk = new MobAdImpl();
        assertFalse(sdk.getInitStatus(app).success);
        init(sdk);
        // A second init before destroy doesn't call back again, so the count stays 1.
        init(sdk);
        assertEquals(1, successes.get());
        assertTrue(sdk.getInitStatus(app).success);

        sdk.destroy();
        assertFalse(sdk.getInitStatus(app).success);
        // After destroy, init runs in full once more, making the count 2.
        init(sdk);
        assertEquals(2, successes.get());

        // A host that passes no listener still gets an initialized provider.
        sdk.destroy();
        sdk.init(app, "store", "Host", "30123456", false, null);
        assertTrue(sdk.getInitStatus(app).success);
    }

    @Test
    public void createGivesEachKindAfterInit() {
        MobAdImpl sdk = new MobAdImpl();
        init(sdk);
        assertTrue(sdk.createInterstitialAd(activity, "1", "p", false, null, null) instanceof SplashAdImpl);
        assertTrue(sdk.createFeedAd(activity, null, "1", "p", null) instanceof FeedAdImpl);
        assertTrue(sdk.createAdTemplate(activity, "1", "p", 1, 1, null, null) instanceof TemplateAdImpl);
        assertTrue(sdk.createNativeAd(activity, "1", "p", null) instanceof OverseaNativeAd);
        assertTrue(sdk.createSplashAd(activity, "1", "p", null, null) instanceof OverseaSplashAd);
        assertTrue(sdk.createRewardVideoAd(activity, "1", "p", true, null) instanceof OverseaRewardVideoAd);
        assertTrue(sdk.createFullScreenAd(activity, "1", "p", true, null) instanceof OverseaFullScreenAd);
        assertTrue(sdk.createExpressAd(activity, "1", "p", null, null) instanceof OverseaExpressAd);
        // Stream ads are null even after a successful init.
        assertNull(sdk.createStreamAd(activity, "1", "p", null, null));
    }

    @Test
    public void managedAdsAreNullBeforeInitAfterDestroyAndWithoutManager() {
        MobAdImpl sdk = new MobAdImpl();
        assertNoManagedAds(sdk);
        init(sdk);
        sdk.destroy();
        assertNoManagedAds(sdk);

        // Overriding the protected getManager to return null makes this instance run without a
        // manager.
        MobAdImpl noManager = new MobAdImpl() {
            @Override
            protected AdManager getManager(Context context) {
                return null;
            }
        };
        init(noManager);
        assertNoManagedAds(noManager);
        // the ads that need no manager are still given
        assertTrue(noManager.createNativeAd(activity, "1", "p", null) instanceof OverseaNativeAd);
    }

    /**
     * The three kinds that need the manager; each must be null.
     */
    private void assertNoManagedAds(MobAdImpl sdk) {
        assertNull(sdk.createInterstitialAd(activity, "1", "p", false, null, null));
        assertNull(sdk.createFeedAd(activity, null, "1", "p", null));
        assertNull(sdk.createAdTemplate(activity, "1", "p", 1, 1, null, null));
    }
}
