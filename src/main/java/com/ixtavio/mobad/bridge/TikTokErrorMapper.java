package com.ixtavio.mobad.bridge;

/**
 * Maps CSJ error codes to the SDK's: CSJ's no fill (20001) is the SDK's "no ad" (10004); every
 * other code is given out as it is.
 */
public class TikTokErrorMapper {

    public static int mapErrorCode(int ttCode) {
        return 20001 == ttCode ? 10004 : ttCode;
    }
}
