/*
 * Drives AdClickHandler.performAdClick under Robolectric and checks where each kind of click ends
 * up. It looks at the activity that was started, the DownloadManager requests, the number of
 * listener calls and the strings collected in AdReportManager.REPORTS. Every template comes from
 * template(), so all cases share one landing page URL. params() turns reporting on and counts each
 * listener call into clicks. started() takes the next started activity from the shadow
 * application, so each call uses up one intent, and null means nothing was launched since the last
 * call.
 */
package com.kwad.components.core.convert;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.kwad.sdk.core.report.AdReportManager;
import com.kwad.sdk.core.response.model.AdTemplate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Clicks routed by the Ks SDK's AdClickHandler, against the com.kwad stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AdClickHandlerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test method, so this count starts at 0 in every test.
     */
    private int clicks;

    @After
    public void tearDown() {
        // REPORTS is static, so without this the reports of one test would carry over into the
        // next test's list assertion.
        AdReportManager.REPORTS.clear();
    }

    private AdTemplate template() {
        AdTemplate template = new AdTemplate();
        template.adInfo.landingPageUrl = "http://127.0.0.1/landing";
        return template;
    }

    private AdClickHandler.AdClickParams params(AdTemplate template) {
        return new AdClickHandler.AdClickParams(app).setAdTemplate(template).setReportEnabled(true)
                .setClickListener(() -> clicks++);
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void clickGoesToTheLandingPageDeepLinkVideoPageOrDownload() {
        AdTemplate landing = template();
        // A plain ad with only a landing page returns 0, and the intent it starts carries the
        // forceDownload flag exactly as params set it.
        assertEquals(0, AdClickHandler.performAdClick(params(landing).setForceDownload(false)));
        Intent page = started();
        assertEquals("http://127.0.0.1/landing", page.getDataString());
        assertFalse(page.getBooleanExtra("forceDownload", true));

        AdTemplate linked = template();
        linked.adInfo.deepLinkUrl = "exampleapp://open";
        AdClickHandler.performAdClick(params(linked));
        // No activity resolves the deep link yet, so this first click still falls back to the
        // landing page.
        assertEquals("http://127.0.0.1/landing", started().getDataString());
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "com.example.linked";
        target.activityInfo.name = "LinkedActivity";
        // Registering an activity for the ACTION_VIEW intent on the deep-link URI makes it
        // resolvable, so the next click on the same template opens the deep link.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://open")), target);
        AdClickHandler.performAdClick(params(linked));
        assertEquals("exampleapp://open", started().getDataString());

        AdTemplate video = template();
        video.adInfo.clickActionType = 1;
        video.adInfo.convertUrl = "convert";
        video.adInfo.videoLandingPage = true;
        AdClickHandler.performAdClick(params(video));
        assertTrue(started().getBooleanExtra("videoPage", false));

        AdTemplate download = template();
        download.adInfo.downloadType = true;
        download.adInfo.downloadUrl = "http://127.0.0.1/app.apk";
        // A download ad with a download URL returns 1, starts no activity and queues exactly one
        // DownloadManager request.
        assertEquals(1, AdClickHandler.performAdClick(params(download)));
        assertNull(started());
        assertEquals(1, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());

        // Five clicks were counted: landing, linked twice, video and download. The six reports
        // follow that order, with "deeplink 0" added right after the click that opened the deep
        // link.
        assertEquals(5, clicks);
        assertEquals(Arrays.asList("click http://127.0.0.1/landing", "click http://127.0.0.1/landing",
                "click http://127.0.0.1/landing", "deeplink 0", "click http://127.0.0.1/landing",
                "click http://127.0.0.1/landing"), AdReportManager.REPORTS);
    }

    @Test
    public void aDownloadAdWithNoDownloaderOpensItsVideoPage() {
        AdTemplate download = template();
        download.adInfo.downloadType = true;
        download.adInfo.convertUrl = "convert";
        download.adInfo.videoPage = true;
        // With the video page enabled and no downloader set, the download ad opens its video page
        // and returns 0.
        assertEquals(0, AdClickHandler.performAdClick(params(download).setVideoPageEnabled(true)));
        assertTrue(started().getBooleanExtra("videoPage", false));
        assertEquals(1, clicks);
    }

    @Test
    public void aClickOnARunningDownloadOrABlockedAreaIsConsumed() {
        AdTemplate download = template();
        download.adInfo.downloadType = true;
        download.adInfo.downloadUrl = "http://127.0.0.1/app.apk";
        AdDownloader downloader = new AdDownloader(download);
        AdClickHandler.AdClickParams params = params(download).setDownloader(downloader);
        AdClickHandler.performAdClick(params);
        assertEquals(1, clicks);
        // The second click through the same params, with the download already under way, returns 0
        // and does not reach the listener.
        assertEquals(0, AdClickHandler.performAdClick(params));
        // New params that share the same downloader are consumed in the same way, so the state
        // that blocks the click travels with the downloader.
        assertEquals(0, AdClickHandler.performAdClick(params(download).setDownloader(downloader)));
        assertEquals(1, clicks);

        AdTemplate blocked = template();
        blocked.adInfo.unDownloadConf.unDownloadRegionConf = new com.kwad.sdk.core.response.model.AdInfo.UnDownloadRegionConf();
        blocked.adInfo.unDownloadConf.unDownloadRegionConf.materialJumpType = 1;
        // With bar type 3 and materialJumpType 1, nothing is started. The same template without a
        // bar type opens the landing page. Across these two clicks the count goes from 1 to 2, so
        // only one of them reaches the listener.
        AdClickHandler.performAdClick(params(blocked).setBarType(3));
        assertNull(started());
        AdClickHandler.performAdClick(params(blocked));
        assertEquals("http://127.0.0.1/landing", started().getDataString());
        assertEquals(2, clicks);
    }
}
