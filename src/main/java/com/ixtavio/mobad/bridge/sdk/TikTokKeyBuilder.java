package com.ixtavio.mobad.bridge.sdk;

/**
 * The key of one TT ad: the SDK's position id and the CSJ code id.
 */
public class TikTokKeyBuilder {

    public static String build(String posId, String codeId) {
        return posId + "_" + codeId;
    }
}
