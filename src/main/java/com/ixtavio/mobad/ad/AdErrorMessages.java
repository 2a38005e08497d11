package com.ixtavio.mobad.ad;

/**
 * The message given out with an ad error code.
 */
public class AdErrorMessages {

    public static String getMessage(int code) {
        // -1 is the only code the ads fail with under a fixed message.
        return -1 == code ? "unknown error." : "error code " + code;
    }
}
