package com.ixtavio.mobad.banner.event;

import java.util.HashMap;
import java.util.Map;

/**
 * Params of the events a GDT ad reports (the VIP exercise).
 */
public class AdEventParams {

    public static Map<String, String> build(String posId) {
        Map<String, String> params = new HashMap<>();
        params.put("posId", posId);
        return params;
    }
}
