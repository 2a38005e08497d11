/*
 * Each record method turns its arguments into name/value pairs under a fixed event name and passes
 * them to record. Record merges a snapshot of the common params, an optional params map and the
 * pairs into one ordered map, and appends it as a Record. Common params are copied at each call,
 * so an update changes only later records. Callers read records through the live list.
 */
package com.ixtavio.mobad.sdk;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps every stat report as a {@link Record} (its event and fields, the common params included)
 * where a caller can read them back.
 */
public class StatRecorder {

    /**
     * A copy-on-write list, so callers may iterate it while other threads append. getRecords hands
     * out this list itself, so a holder of it also sees later records.
     */
    private final List<Record> records = new CopyOnWriteArrayList<>();
    private final CommonParams commonParams = new CommonParams();

    public List<Record> getRecords() {
        return records;
    }

    public CommonParams getCommonParams() {
        return commonParams;
    }

    public void recordBiddingWithThreshold(String requestId, String adSource, String posId, long bidId, int realIncome, String keyWords, String adTrace, String checkResult) {
        record("bidding_threshold", null, "requestId", requestId, "adSource", adSource, "posId", posId, "bidId", bidId,
                "realIncome", realIncome, "keyWords", keyWords, "adTrace", adTrace, "checkResult", checkResult);
    }

    /**
     * Parameter order matters: realIncome comes before bidId here but after it in
     * recordBiddingWithThreshold, and the record's field order follows the pairs.
     */
    public void recordBidding(String requestId, String adSource, String posId, int realIncome, long bidId, String keyWords, String adTrace) {
        record("bidding", null, "requestId", requestId, "adSource", adSource, "posId", posId, "realIncome", realIncome,
                "bidId", bidId, "keyWords", keyWords, "adTrace", adTrace);
    }

    public void recordBiddingWithMessage(String requestId, String adSource, String posId, int realIncome, long bidId, String failReason, String keyWords, String adTrace, Map<String, String> params) {
        record("bidding_message", params, "requestId", requestId, "adSource", adSource, "posId", posId, "realIncome", realIncome,
                "bidId", bidId, "failReason", failReason, "keyWords", keyWords, "adTrace", adTrace);
    }

    public void recordBiddingStatus(String requestId, String adSource, String posId, int exposureStatus, String failReason) {
        record("bidding_status", null, "requestId", requestId, "adSource", adSource, "posId", posId,
                "exposureStatus", exposureStatus, "failReason", failReason);
    }

    public void recordBiddingResult(String requestId, String adSource, String posId, boolean success, String keyWords, String adTrace, Map<String, String> params) {
        record("bidding_result", params, "requestId", requestId, "adSource", adSource, "posId", posId, "success", success,
                "keyWords", keyWords, "adTrace", adTrace);
    }

    /**
     * Records under the same event name as recordBiddingResult, with errorCode as the last field;
     * a reader tells the two apart by whether errorCode is present.
     */
    public void recordBiddingResultWithCode(String requestId, String adSource, String posId, boolean success, String keyWords, String adTrace, int errorCode, Map<String, String> params) {
        record("bidding_result", params, "requestId", requestId, "adSource", adSource, "posId", posId, "success", success,
                "keyWords", keyWords, "adTrace", adTrace, "errorCode", errorCode);
    }

    public void recordBiddingWithType(String requestId, String adSource, String posId, String reportType, String bidType, boolean success, String keyWords, String adTrace, Map<String, String> params) {
        record("bidding_type", params, "requestId", requestId, "adSource", adSource, "posId", posId, "reportType", reportType,
                "bidType", bidType, "success", success, "keyWords", keyWords, "adTrace", adTrace);
    }

    public void recordBiddingWithTypeAndCode(String requestId, String adSource, String posId, String reportType, String bidType, boolean success, String keyWords, String adTrace, int errorCode, Map<String, String> params) {
        record("bidding_type", params, "requestId", requestId, "adSource", adSource, "posId", posId, "reportType", reportType,
                "bidType", bidType, "success", success, "keyWords", keyWords, "adTrace", adTrace, "errorCode", errorCode);
    }

    public void recordBiddingRequest(String requestId, String adSource, String posId, String keyWords, String adTrace) {
        record("bidding_request", null, "requestId", requestId, "adSource", adSource, "posId", posId,
                "keyWords", keyWords, "adTrace", adTrace);
    }

    public void recordBiddingEvent(String requestId, String adSource, String posId) {
        record("bidding_event", null, "requestId", requestId, "adSource", adSource, "posId", posId);
    }

    /**
     * The record holds the common params plus params; a null map leaves just the common params.
     */
    public void recordAdShow(Map<String, String> params) {
        record("ad_show", params);
    }

    /**
     * Keeps one record: the common params, then params, then the name/value pairs, a later value
     * replacing an earlier one of the same name.
     */
    public void record(String event, Map<String, String> params, Object... pairs) {
        // Common params go in first, so params and pairs override them. A LinkedHashMap keeps a
        // replaced key in its first position: common {posId=a} with pairs "posId","b" gives
        // {posId=b}, still first.
        Map<String, String> fields = new LinkedHashMap<>(commonParams.get());
        if (null != params) {
            fields.putAll(params);
        }
        // Pairs are read two at a time through String.valueOf, so 12L becomes "12" and true
        // becomes "true"; a null value stays null. With an odd count the last name is skipped:
        // five items give two fields.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            fields.put(String.valueOf(pairs[i]), null == pairs[i + 1] ? null : String.valueOf(pairs[i + 1]));
        }
        records.add(new Record(event, fields));
    }

    /** One stat report. */
    public static class Record {
        public final String event;
        public final Map<String, String> fields;

        Record(String event, Map<String, String> fields) {
            this.event = event;
            this.fields = fields;
        }

        @Override
        public String toString() {
            // Prints the event and then the map, e.g. bidding_event {requestId=r1, adSource=s,
            // posId=p}.
            return event + " " + fields;
        }
    }

    /** Params sent with every report. */
    public static class CommonParams {
        private final Map<String, String> params = new LinkedHashMap<>();

        /**
         * Merges into the existing params, a same-named key taking the new value; null is ignored,
         * and nothing here removes a key.
         */
        public synchronized void update(Map<String, String> update) {
            if (null != update) {
                params.putAll(update);
            }
        }

        /**
         * Returns a copy taken under the lock, so record reads it without holding the lock, and
         * later updates leave records already made unchanged.
         */
        public synchronized Map<String, String> get() {
            return new LinkedHashMap<>(params);
        }
    }
}
