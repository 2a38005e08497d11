package com.ixtavio.mobad.entry;

import static com.ixtavio.mobad.StandInAdsApp.advance;
import static com.ixtavio.mobad.StandInAdsApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixtavio.ads.standin.AdsAppService;
import com.ixtavio.mobad.StandInAdsApp;
import com.ixtavio.mobad.core.AdData;
import com.ixtavio.mobad.core.AdRequest;
import com.ixtavio.mobad.core.AdResponse;
import com.ixtavio.mobad.core.AppExtraInfo;
import com.ixtavio.mobad.core.MultiAdData;
import com.ixtavio.mobad.core.MultiAdResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * AdLoader -> AdDispatcher -> AdServerClient -> bridge -> stand-in ads app (behind the trust check).
 */
@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {

    /**
     * Copy-on-write, because listeners append from other threads while await and the assertions
     * read the list on the test thread.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private AdLoader loader;

    @Before
    public void setUp() {
        // Each test gets a fresh loader bound to the application that StandInAdsApp.install
        // returns.
        loader = new AdLoader(StandInAdsApp.install(), null, "pos");
        // Stocking takes a position, an answer delay in ms and the titles to return: "banner"
        // answers at once with two ads, "empty" answers at once with none, and "slow" answers
        // after 100 ms.
        AdsAppService.stock("banner", 0, "Banner A", "Banner B");
        AdsAppService.stock("empty", 0);
        AdsAppService.stock("slow", 100, "Late ad");
    }

    private static AdRequest request(String id, String posId, long timeout) {
        // Every argument except the id, position and timeout is fixed. A timeout of 0 falls back
        // to the 30 second default that defaultTimeoutIsThirtySeconds measures.
        return new AdRequest(id, posId, 1, 0, true, timeout, false, 0, new AppExtraInfo(570000, "x"));
    }

    private final AdLoader.AdLoadListener single = new AdLoader.AdLoadListener() {
        @Override
        public void onLoadSuccess(AdResponse response, AdData data) {
            events.add("ok " + response.getRequestId() + " " + response.getSessionId() + " " + (data == null ? null : data.getTitle()));
        }

        @Override
        public void onLoadFail(int code, String errMsg) {
            events.add("fail " + code + " " + errMsg);
        }
    };

    private final AdLoader.MultiAdLoadListener multi = new AdLoader.MultiAdLoadListener() {
        @Override
        public void onLoadSuccess(MultiAdResponse response, MultiAdData data) {
            events.add("multi " + response.getItems().size() + " " + data.getItems().get(1).getTitle());
        }

        @Override
        public void onLoadFail(int code, String errMsg) {
            events.add("multi fail " + code + " " + errMsg);
        }
    };

    private void awaitEvents(int count) throws Exception {
        await(() -> events.size() >= count);
    }

    @Test
    public void fetchesEachKindFromTheAdsApp() throws Exception {
        loader.fetchAd(request("r1", "banner", 0), single);
        awaitEvents(1);
        loader.fetchVideoAd(request("r2", "banner", 0), single);
        awaitEvents(2);
        loader.fetchMultiAd(request("r3", "banner", 0), multi);
        awaitEvents(3);
        loader.fetchAd(request("r4", "empty", 0), single);
        awaitEvents(4);
        assertEquals(List.of("ok r1 r1-s0 null", "ok r2 r2-s0 Banner A", "multi 2 Banner B",
                "fail " + AdsAppService.NO_FILL + " no ad"), events);
    }

    @Test
    public void nullRequestFailsAtOnce() {
        loader.fetchAd(null, single);
        loader.fetchMultiAd(null, multi);
        // A null request fails before anything is sent, synchronously and with -1, so the
        // assertion needs no wait.
        assertEquals(List.of("fail -1 unknown error.", "multi fail -1 unknown error."), events);
    }

    @Test
    public void timeoutFailsTheLoadOfItsKindAndTheLateAnswerIsDropped() throws Exception {
        // A multi load that the ads app answers late, then a single load answered at once: the
        // single result must not stop the multi load's own timer.
        loader.fetchMultiAd(request("m1", "slow", 50), multi);
        loader.fetchAd(request("s1", "banner", 5000), single);
        await(() -> AdsAppService.calls().size() == 2 && events.size() == 1);
        advance(50);
        awaitEvents(2);
        // Moving past the 100 ms delay releases the late answer. The short real sleep gives it
        // time to arrive, so the assertion shows it was dropped rather than not yet delivered.
        advance(100);
        Thread.sleep(50);
        assertEquals(List.of("ok s1 s1-s0 null", "multi fail -1 load ad timeout"), events);
    }

    @Test
    public void defaultTimeoutIsThirtySeconds() throws Exception {
        AdsAppService.stock("slow", 60_000, "Late ad");
        loader.fetchVideoAd(request("v1", "slow", 0), single);
        await(() -> AdsAppService.calls().size() == 1);
        // One ms short of 30 000 nothing has fired, and the next ms does fire the timeout, so the
        // default is exactly 30 000 ms.
        advance(29_999);
        assertTrue(events.isEmpty());
        advance(1);
        awaitEvents(1);
        assertEquals("fail -1 load ad timeout", events.get(0));
    }

    @Test
    public void destroyStopsTheRequestAndDropsItsResult() throws Exception {
        // This loader is separate, so destroying it leaves the shared loader from setUp untouched.
        AdLoader slow = new AdLoader(StandInAdsApp.install(), null, "slow");
        AdsAppService.stock("slow", 100, "Late ad");
        slow.fetchAd(request("d1", "slow", 0), single);
        await(() -> AdsAppService.calls().size() == 1);
        slow.destroy();
        await(() -> AdsAppService.calls().contains("3:d1"));
        // The clock moves past both the 100 ms answer and the 30 s default timeout, and neither
        // may reach the listener after destroy.
        advance(30_000);
        Thread.sleep(50);
        assertTrue(events.isEmpty());
    }
}
