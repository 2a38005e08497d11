package com.ixtavio.mobad.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.ixtavio.ads.standin.AdsAppService;
import com.ixtavio.mobad.StandInAdsApp;
import com.ixtavio.mobad.entry.AdDispatcher;
import com.ixtavio.mobad.entry.AdLoader;
import com.ixtavio.mobad.entry.AdsManager;
import com.ixtavio.process.bridge.client.TargetInfo;
import com.ixtavio.process.bridge.provider.BridgeDispatchException;
import com.ixtavio.process.bridge.selector.TargetSelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class AdServerClientTest {

    /** Server calls block and must not run on the main thread. */
    private static <T> T offMain(Callable<T> call) throws Exception {
        // get() blocks until the call has run on the worker thread, so the test has its result, or
        // its exception wrapped in an ExecutionException, before it goes on.
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    @Test
    public void callsReachTheAdsAppWithTheirArguments() throws Exception {
        StandInAdsApp.install();
        final AdServerClient client = AdDispatcher.getInstance().getServerClient();
        assertEquals(AdsAppService.SDK_VERSION, (int) offMain(client::getServerVersion));
        offMain(() -> {
            client.reportBatch("prod", 3, "sess", true, new int[]{4, 5}, null);
            client.reportClickData("prod", 3, "sess", new AdClickData.Builder().setClickType(2).build(), null);
            client.stopRequest("r9");
            return null;
        });
        List<String> calls = AdsAppService.calls();
        assertEquals("1:", calls.get(0));
        assertEquals("14:prod,3,sess,true,[4,5],null", calls.get(1));
        // AdClickData is written as Object's default text, which ends in a hash that varies, so
        // only the prefix is compared.
        assertTrue(calls.get(2), calls.get(2).startsWith("15:prod,3,sess,com.ixtavio.mobad.core.AdClickData@"));
        assertEquals("3:r9", calls.get(3));
    }

    @Test
    public void theTrustedSelectorRefusesTheStandIn() throws Exception {
        StandInAdsApp.install();
        final List<Object> heard = new CopyOnWriteArrayList<>();
        // The selector AdCreator builds: only a package AdsManager trusts.
        TargetSelector trusted = new TargetSelector() {
            @Override
            public TargetInfo select(android.content.Context context, List<TargetInfo> infoList) {
                for (TargetInfo info : infoList) {
                    if (AdsManager.getInstance().isPackageTrusted(info.getPackageName())) {
                        return info;
                    }
                }
                return null;
            }
        };
        AdDispatcher.getInstance().init(RuntimeEnvironment.getApplication(), null, trusted, null, heard::add);
        offMain(() -> {
            AdDispatcher.getInstance().loadAd(new AdRequest("r1", "banner", 1, 0, true, 0, false, 0, null),
                    new AdLoader.AdLoadListener() {
                        @Override
                        public void onLoadSuccess(AdResponse response, AdData data) {
                            heard.add("success");
                        }

                        @Override
                        public void onLoadFail(int code, String errMsg) {
                            heard.add(code);
                        }
                    });
            return null;
        });
        assertEquals(2, heard.size());
        assertTrue(heard.get(0) instanceof BridgeDispatchException);
        assertEquals(-1, heard.get(1));
        assertTrue(AdsAppService.calls().isEmpty());
    }

    @Test
    public void adRequestCarriesTheSupportFlagsFromVersion570000() {
        Parcel p = Parcel.obtain();
        new AdRequest("r", "p", 1, 0, true, 0, false, 0, new AppExtraInfo(570000, "x"), false, true).writeToParcel(p, 0);
        int withFlags = p.dataSize();
        // Each int takes four bytes, so the last two ints start eight bytes before the end; they
        // hold the final constructor arguments false and true as 0 and 1.
        p.setDataPosition(withFlags - 8);
        assertEquals(0, p.readInt());
        assertEquals(1, p.readInt());
        p.setDataPosition(0);
        AdRequest read = AdRequest.CREATOR.createFromParcel(p);
        Parcel again = Parcel.obtain();
        read.writeToParcel(again, 0);
        assertEquals(withFlags, again.dataSize());
        again.setDataPosition(withFlags - 8);
        assertEquals(0, again.readInt());
        assertEquals(1, again.readInt());

        Parcel old = Parcel.obtain();
        new AdRequest("r", "p", 1, 0, true, 0, false, 0, new AppExtraInfo(569999, "x"), false, true).writeToParcel(old, 0);
        // With version 569999 the same request is eight bytes shorter, so the two flags are left
        // out below 570000.
        assertEquals(withFlags - 8, old.dataSize());
    }
}
