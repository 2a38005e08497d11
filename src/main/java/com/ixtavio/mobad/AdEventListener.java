/*
 * Declares the callbacks an ad component reports through: errors, coded events, status changes,
 * extras, closing, report data, received data and the show itself.
 */
package com.ixtavio.mobad;

import java.util.Map;

public interface AdEventListener {

    void onError(String adError);

    void onEvent(int resultCode, String resultMsg, int bid);

    void onStatus(int type, String value, String bid);

    void onExtras(Map<String, String> extras);

    void onClose(String closeType);

    void onReport(String apkPkgName,String type,long adIdLong,long eventId);

    void onDataReceived(Map<String, String> map);

    void onShow();

}
