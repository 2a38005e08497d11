/*
 * Checks AdsManager's package trust decision and its cached version info, using Robolectric's
 * package manager. Every package installed here carries the same fixed signature, which is not the
 * pinned signer, so trusted stays false throughout. reset reloads the version info at once. A
 * background reload only notices an update or removal after the clock moves three minutes, and it
 * runs off the test thread, so those checks poll with await.
 */
package com.ixtavio.mobad.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import com.ixtavio.ads.standin.AdsAppService;
import com.ixtavio.mobad.StandInAdsApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

/**
 * The trust check: only adsPackageName, and only with the pinned signer. No key for it exists here,
 * so every installed package is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Installs a package whose versionName is "v" followed by the code, for example "v300" for
     * 300, signed with a single fixed signature.
     */
    private void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "v" + versionCode;
        info.setLongVersionCode(versionCode);
        // SigningInfo has no public constructor, so the instance comes from Robolectric's Shadow,
        // and its signatures are set through the shadow.
        SigningInfo signing = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(signing).setSignatures(new Signature[]{new Signature("30820122300d06092a")});
        info.signingInfo = signing;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void refusesOtherPackagesAndOtherSigners() {
        AdsManager manager = AdsManager.getInstance();
        manager.init(app);
        // The reload happens before anything is installed, so with the ads package absent the
        // version info is null and nothing is trusted.
        manager.reset();
        assertNull(manager.getVerInfo());
        assertFalse(manager.isPackageTrusted(AdsManager.adsPackageName));

        install(AdsAppService.PACKAGE, 300);
        assertFalse(manager.isPackageTrusted(AdsAppService.PACKAGE));

        install(AdsManager.adsPackageName, 300);
        // reset is needed for the cached version info to reflect the package installed just before
        // it.
        manager.reset();
        AdsManager.AdsVerInfo info = manager.getVerInfo();
        assertEquals(300, info.verCode);
        assertEquals("v300", info.verName);
        // The version fields are read even though trust is refused; trusted alone records that the
        // signer did not match.
        assertFalse(info.trusted);
        assertFalse(manager.isPackageTrusted(AdsManager.adsPackageName));
    }

    @Test
    public void aBackgroundReloadSeesTheAdsPackageUpdatedAndRemoved() throws Exception {
        AdsManager manager = AdsManager.getInstance();
        manager.init(app);
        install(AdsManager.adsPackageName, 300);
        manager.reset();
        assertEquals(300, manager.getVerInfo().verCode);
        install(AdsManager.adsPackageName, 400);
        // Three minutes of clock lets the background reload run. The first wait sees version 400
        // after the update, and the second sees null after removal.
        StandInAdsApp.advance(3 * 60 * 1000);
        StandInAdsApp.await(() -> 400 == manager.getVerInfo().verCode);
        shadowOf(app.getPackageManager()).removePackage(AdsManager.adsPackageName);
        StandInAdsApp.advance(3 * 60 * 1000);
        StandInAdsApp.await(() -> null == manager.getVerInfo());
    }
}
