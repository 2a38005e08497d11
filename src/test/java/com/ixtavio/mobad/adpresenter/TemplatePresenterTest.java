/*
 * Binds a TemplatePresenter to a SimpleTemplateView of style 7, for an ad loaded through
 * StandInAdsApp, with handlers that route landing-page calls to the ads app. The overridden
 * reportClick logs each click type and whether it counted as effective, then passes the click on.
 * Other reports are checked through the ads app's recorded calls, either matched by regex or
 * parsed by progress. The view is laid out before binding, so its measured width can be checked in
 * the first report.
 */
package com.ixtavio.mobad.adpresenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.ixtavio.ads.standin.AdsAppService;
import com.ixtavio.mobad.StandInAdsApp;
import com.ixtavio.mobad.cmn.func.adhandler.AdHandler;
import com.ixtavio.mobad.core.AdData;
import com.ixtavio.mobad.core.WebExportClient;
import com.ixtavio.mobad.entry.AdDispatcher;
import com.ixtavio.mobad.entry.adpresenter.AdHandlerDelegate;
import com.ixtavio.mobad.template.cmn.SimpleTemplateView;
import com.ixtavio.mobad.web.WebClickCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * The presenter as the template ads join it: bound to a template view of an ad loaded from the
 * stand-in ads app, reporting to it and opening the ad's landing page there.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplatePresenterTest {
    private final List<String> clicks = new CopyOnWriteArrayList<>();
    private Activity activity;
    private SimpleTemplateView template;
    private TemplatePresenter presenter;
    private String session;

    @Before
    public void bind() throws Exception {
        StandInAdsApp.install();
        AdData ad = StandInAdsApp.loadAd("feed", "Feed ad");
        session = ad.getSessionId();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        template = new SimpleTemplateView(activity, 7);
        activity.setContentView(template);
        // Lets the layout pass run, so the template has the width that the first report must
        // carry.
        StandInAdsApp.advance(16);
        WebExportClient web = new WebExportClient(activity, null);
        web.setServerFilter(StandInAdsApp.SELECTOR);
        WebHandler webHandler = new WebHandler(web, null);
        AdHandler adHandler = new AdHandler(() -> activity, "feed", new AdHandlerDelegate(ad, webHandler, null, null));
        presenter = new TemplatePresenter(activity, AdDispatcher.getInstance().getServerClient(), adHandler, null) {
            @Override
            protected boolean reportClick(int clickType, int[] curCoords, View showView, int stype, WebClickCallback callback, long processTime, boolean isClickEffect) {
                // Logs the click type and the timing flag, then lets the real report run, so its
                // call to the ads app still happens.
                clicks.add(clickType + (isClickEffect ? " effective" : " late"));
                return super.reportClick(clickType, curCoords, showView, stype, callback, processTime, isClickEffect);
            }
        };
        // The 2 passed here appears as the second field of every recorded call below, right after
        // the position "feed".
        presenter.bind(ad, "feed", 2, template, webHandler, 1);
    }

    private void awaitCall(String regex) throws Exception {
        StandInAdsApp.await(() -> AdsAppService.calls().stream().anyMatch(c -> c.matches(regex)));
    }

    @Test
    public void reportsShowClickRenderAndMockEventsAndDrivesTheLandingPage() throws Exception {
        int width = template.getWidth();
        // This leads to a call recorded as 12, carrying the session, style 7 and a Bundle with the
        // template's measured width.
        presenter.onExtraInfo(null);
        awaitCall("12:feed,2," + session + ",7,0,Bundle\\[.*width=" + width + ".*");
        StandInAdsApp.advance(1000);
        // A button click one second after onExtraInfo is reported as 15 and also opens the landing
        // page with method id 1. It is the only entry in the final click list: type 1, effective.
        presenter.onButtonClick(template, new int[]{5, 6});
        awaitCall("15:feed,2," + session + ",.*");
        WebHandlerTest.nextWebCall(activity, 1);
        presenter.onRenderSuccess();
        awaitCall("18:feed,2," + session + ",7,true,.*");
        // Render and decode failures with code 3 are both recorded as 13 with "error 3". The field
        // after that, 4 or 5, tells them apart.
        presenter.onRenderFail(3);
        awaitCall("13:feed,2," + session + ",7,error 3,4,.*");
        presenter.onDecodeFailed(3);
        awaitCall("13:feed,2," + session + ",7,error 3,5,.*");
        // A visibility change to 2 sends a JSON mock event with style "7" and disallowClick true.
        presenter.onVisibilityChanged(template, 2, true);
        awaitCall("7:feed,\\{\"type\":\"mock_event\",\"style\":\"7\",\"mockEvent\":2,\"disallowClick\":true}");
        // Privacy, permission and app-description taps pause, resume and close the page.
        presenter.onPrivacyClick(template, null);
        // Ids 3, 4 and 5 are the same method ids that pause, resume and destroy produce in
        // WebHandlerTest.
        WebHandlerTest.nextWebCall(activity, 3);
        presenter.onPermissionClick(template, null);
        WebHandlerTest.nextWebCall(activity, 4);
        presenter.onAppDescClick(template, null);
        WebHandlerTest.nextWebCall(activity, 5);
        assertEquals(List.of("1 effective"), clicks);
    }

    @Test
    public void clicksAreEffectiveOnlyWithinTheAdsClickIntervalAfterShow() {
        presenter.onExtraInfo(null);
        // At 60000 ms the title click (type 3) is still effective. At 60001 ms the blank (4) and
        // image (2) clicks are late, so the window includes exactly 60 s after onExtraInfo.
        StandInAdsApp.advance(60 * 1000);
        presenter.onTitleClick(template, null);
        StandInAdsApp.advance(1);
        presenter.onBlankClick(null);
        presenter.onImageClick(template, null);
        assertEquals(List.of("3 effective", "4 late", "2 late"), clicks);
    }

    @Test
    public void reportsEachVideoMilestoneOnce() throws Exception {
        // Trace for a 10000 ms video: 0 gives 0, 2000 nothing, 3000 gives 25, 4000 nothing, 6000
        // gives 50, 8000 gives 75, 9000 nothing, and completion gives 100. That is five reports,
        // one per milestone.
        for (long position : new long[]{0, 2000, 3000, 4000, 6000, 8000, 9000}) {
            presenter.onVideoProgress(position, 10000);
        }
        presenter.onVideoComplete(10000, 10000);
        StandInAdsApp.await(() -> progress().size() == 5);
        // The extra wait gives a late duplicate report time to show up in the list.
        Thread.sleep(100);
        assertEquals(List.of(0, 25, 50, 75, 100), progress());
    }

    @Test
    public void aReboundAdReportsItsVideoFromTheStart() throws Exception {
        // 9000 of 10000 gives a single report, 25. After rebinding, 0 and 3000 give 0 and 25
        // again, so the sorted list is 0, 25, 25 and the milestones restart for the new ad.
        presenter.onVideoProgress(9000, 10000);
        StandInAdsApp.await(() -> progress().size() == 1);
        presenter.bind(StandInAdsApp.loadAd("feed", "Next ad"), "feed", 2, template, null, 1);
        presenter.onVideoProgress(0, 10000);
        presenter.onVideoProgress(3000, 10000);
        StandInAdsApp.await(() -> progress().size() == 3);
        assertEquals(List.of(0, 25, 25), progress());
    }

    private List<Integer> progress() {
        // Takes the calls recorded as 14, pulls the first number inside the bracketed field, and
        // sorts the results so the check does not depend on arrival order.
        return AdsAppService.calls().stream().filter(c -> c.startsWith("14:"))
                .map(c -> Integer.parseInt(c.replaceAll(".*,\\[(\\d+),.*", "$1"))).sorted().collect(Collectors.toList());
    }
}
