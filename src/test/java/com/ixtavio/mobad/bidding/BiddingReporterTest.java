/*
 * Checks how BiddingReporter turns its calls into StatRecorder records on the SdkManager stat
 * reporter, tagged with the ad source given to its constructor. Tests read the newest record
 * through last and compare its event name and fields. setUp sets keywords and trace; tearDown
 * resets the threshold, records, VIP exercises and flags, location provider and region between
 * tests. The cases cover the fields of bidding and ad reports, the threshold check, when keywords
 * and trace are frozen for a load, VIP lookups and error-code categories.
 */
package com.ixtavio.mobad.bidding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixtavio.mobad.ad.report.AdReporter;
import com.ixtavio.mobad.sdk.SdkManager;
import com.ixtavio.mobad.sdk.StatRecorder;
import com.ixtavio.mobad.service.region.RegionInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BiddingReporterTest {

    /**
     * The source "gdt" shows up as adSource in the records checked here.
     */
    private final BiddingReporter reporter = new BiddingReporter("gdt");

    @Before
    public void setUp() {
        // The reporter reads these values live until onLoadStart freezes them.
        SdkManager.getUserDataManager().setKeyWords("kw1");
        SdkManager.getUserDataManager().setAdTrace("trace1");
    }

    @After
    public void tearDown() {
        SdkManager.getSettings().setBiddingThreshold(0);
        SdkManager.getStatReporter().getRecords().clear();
        SdkManager.getPolicyService().getVipExercises().clear();
        // Clears the same type range, 1 to 4, that the VIP test checks.
        for (int type = 1; type <= 4; type++) {
            SdkManager.getPolicyService().setVipEnabled(type, false);
        }
        SdkManager.getUserDataManager().setLocationProvider(null);
        RegionInfoManager.getInstance().setRegionInfo(null);
    }

    /**
     * Returns the newest record; it throws if nothing has been recorded yet.
     */
    private static StatRecorder.Record last() {
        List<StatRecorder.Record> records = SdkManager.getStatReporter().getRecords();
        return records.get(records.size() - 1);
    }

    /**
     * Builds a map from alternating keys and values, so pairs must have an even count in key,
     * value order.
     */
    private static Map<String, String> map(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void biddingReportsAreRecordedWithSourceKeywordsAndTrace() {
        // Common params are merged into the bidding record, so appVer appears beside the
        // reporter's own fields.
        SdkManager.getStatReporter().getCommonParams().update(map("appVer", "7"));
        reporter.reportBidding("r1", "p1", 300, 9L);
        StatRecorder.Record record = last();
        assertEquals("bidding", record.event);
        // The price 300 becomes realIncome "300" and the bid id 9 becomes bidId "9"; every value
        // is a string.
        assertEquals(map("appVer", "7", "requestId", "r1", "adSource", "gdt", "posId", "p1", "realIncome", "300",
                "bidId", "9", "keyWords", "kw1", "adTrace", "trace1"), record.fields);

        // The errorMsg in the extra map is recorded under failReason, and the price 40 as
        // realIncome.
        reporter.reportRequestFail("r2", "p1", 40, 9L, map("errorMsg", "timeout"));
        assertEquals("timeout", last().fields.get("failReason"));
        assertEquals("40", last().fields.get("realIncome"));

        // Status reports carry no keywords.
        reporter.reportBiddingStatus("r3", "p1", 1, "lost");
        assertFalse(last().fields.containsKey("keyWords"));
    }

    @Test
    public void adEventsAreRecordedWithSource() {
        // getSettings gives the AdReporter side, which records ad lifecycle events with the same
        // source.
        AdReporter ads = reporter.getSettings();
        ads.reportRequest(RuntimeEnvironment.getApplication(), "p1", 2);
        assertEquals("2", last().fields.get("adType"));
        // The load-fail record holds source, position, request, keywords and trace, plus the code,
        // the cost time and every extra field passed in.
        ads.reportLoadFail("p1", "r1", -1, 20L, map("isBiddingSucWithThreshold", "false"));
        assertEquals(map("adSource", "gdt", "posId", "p1", "requestId", "r1", "keyWords", "kw1", "adTrace", "trace1",
                "code", "-1", "costTime", "20", "isBiddingSucWithThreshold", "false"), last().fields);
        ads.reportLoadSuccess("p1", "r1", 30L, 250);
        assertEquals("250", last().fields.get("ecpm"));
        ads.reportShow("p1", "r1", true, 250, map("visible", "1"));
        assertEquals("show", last().event);
        assertEquals("1", last().fields.get("visible"));
        // The click's extra map is merged into the record, as x = 5 shows.
        ads.reportClick("p1", "r1", "", true, map("x", "5"), map("visible", "1"));
        assertEquals("5", last().fields.get("x"));
        ads.reportClose("p1", "r1");
        assertEquals("close", last().event);
        assertEquals("gdt", last().fields.get("adSource"));
    }

    @Test
    public void thresholdComparisonIsStrictAndEmptyWhenNoneIsConfigured() {
        // With no threshold configured, getPriceThreshold returns 0 and checkResult is an empty
        // string.
        reporter.reportBiddingWithThreshold("r", "p", 1L, 120);
        assertEquals("", last().fields.get("checkResult"));
        assertEquals(0, reporter.getPriceThreshold());

        SdkManager.getSettings().setBiddingThreshold(100);
        assertEquals(100, reporter.getPriceThreshold());
        // 120 against 100 gives true, but 100 against 100 gives false, so the price must be
        // strictly above the threshold.
        reporter.reportBiddingWithThreshold("r", "p", 1L, 120);
        assertEquals("true", last().fields.get("checkResult"));
        reporter.reportBiddingWithThreshold("r", "p", 1L, 100);
        assertEquals("false", last().fields.get("checkResult"));
    }

    @Test
    public void reportInfoIsLiveUntilALoadStartsThenFrozenPerLoad() {
        // Taken before any load, this AdReporter is used later to show that it keeps reading live
        // values.
        AdReporter copy = reporter.getSettings();
        // Before onLoadStart, each report reads the current keywords, first kw1 and then kw2.
        reporter.reportBiddingRequest("r", "p");
        assertEquals("kw1", last().fields.get("keyWords"));
        SdkManager.getUserDataManager().setKeyWords("kw2");
        reporter.reportBiddingRequest("r", "p");
        assertEquals("kw2", last().fields.get("keyWords"));

        // onLoadStart captures kw2 and trace1. Later changes to kw3 and trace3 are ignored by the
        // reporter's own reports until the next onLoadStart.
        reporter.onLoadStart();
        SdkManager.getUserDataManager().setKeyWords("kw3");
        SdkManager.getUserDataManager().setAdTrace("trace3");
        reporter.reportBiddingRequest("r", "p");
        assertEquals("kw2", last().fields.get("keyWords"));
        assertEquals("trace1", last().fields.get("adTrace"));
        // Ad reports made on the reporter itself use the frozen values too.
        reporter.reportLoadSuccess("p", "r", 1L, 1);
        assertEquals("kw2", last().fields.get("keyWords"));

        // Both the earlier copy and a fresh getSettings result read kw3, so the freeze covers only
        // reports made directly on the reporter.
        copy.reportBiddingRequest("r", "p");
        assertEquals("kw3", last().fields.get("keyWords"));
        reporter.getSettings().reportBiddingRequest("r", "p");
        assertEquals("kw3", last().fields.get("keyWords"));
        // A new onLoadStart captures again, this time trace3.
        reporter.onLoadStart();
        reporter.reportBiddingRequest("r", "p");
        assertEquals("trace3", last().fields.get("adTrace"));
    }

    @Test
    public void vipIsOffUnlessSetAndItsExerciseGoesToThePolicyService() {
        // All four types start off, because tearDown switches them off.
        for (int type = 1; type <= 4; type++) {
            assertFalse(reporter.isVipEnabled(type));
        }
        SdkManager.getPolicyService().setVipEnabled(2, true);
        assertTrue(reporter.isVipEnabled(2));
        assertFalse(reporter.isVipEnabled(3));

        int records = SdkManager.getStatReporter().getRecords().size();
        Map<String, String> params = map("posId", "p1");
        // event_vip_exercise hands the same map to the policy service and adds no stat record.
        reporter.reportEvent("event_vip_exercise", params);
        assertEquals(Collections.singletonList(params), SdkManager.getPolicyService().getVipExercises());
        assertEquals(records, SdkManager.getStatReporter().getRecords().size());
    }

    @Test
    public void adShowEventCarriesKeywordsTraceAndSource() {
        // event_ad_show is recorded as ad_show, with the passed fields plus cKeyWords, cAdTrace
        // and adSource.
        reporter.reportEvent("event_ad_show", map("posId", "p1"));
        assertEquals("ad_show", last().event);
        assertEquals(map("posId", "p1", "cKeyWords", "kw1", "cAdTrace", "trace1", "adSource", "gdt"), last().fields);

        int records = SdkManager.getStatReporter().getRecords().size();
        // An unrelated event name, and an ad show given an unmodifiable empty map, both leave the
        // record count unchanged.
        reporter.reportEvent("event_other", map());
        reporter.reportEvent("event_ad_show", Collections.unmodifiableMap(map()));
        assertEquals(records, SdkManager.getStatReporter().getRecords().size());
    }

    @Test
    public void errorCodesPassOnlyInCategoryZero() throws Exception {
        // Puts 5001 in category 2, while 4000 has no category set: 4000 passes and 5001 does not.
        SdkManager.getPolicyService().setCategoryId(5001, 2);
        assertTrue(reporter.checkErrorCode(4000));
        assertFalse(reporter.checkErrorCode(5001));
        // The future yields the code's category, 2, and the policy service logs the request as
        // r9:5001.
        assertEquals(Integer.valueOf(2), reporter.requestAsync(RuntimeEnvironment.getApplication(), "r9", 5001).get(5, TimeUnit.SECONDS));
        assertTrue(SdkManager.getPolicyService().getRequests().contains("r9:5001"));
    }
}
