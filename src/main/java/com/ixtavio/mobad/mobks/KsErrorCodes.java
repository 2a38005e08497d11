package com.ixtavio.mobad.mobks;

/**
 * Maps between Ks codes and the SDK's: Ks's no fill (40003) is the SDK's "no ad" (10004); the
 * loss notice's adnId 1 is Ks's "bid failed" exposure status (2), any other is "other" (3).
 */
public class KsErrorCodes {

    public static int toAdErrorCode(int ksCode) {
        return 40003 == ksCode ? 10004 : ksCode;
    }

    public static int toExposureFailedCode(int lossCode) {
        return 1 == lossCode ? 2 : 3;
    }
}
