package com.ixtavio.cmn.util;

import java.util.Map;

public class MapUtil {

    /** Puts the entry unless the map is null. */
    public static void put(Map<String, String> map, String key, String value) {
        if (null != map) {
            map.put(key, value);
        }
    }
}
