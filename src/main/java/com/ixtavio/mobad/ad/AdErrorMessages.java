package com.ixtavio.mobad.ad;

/**
 * Messages for the SDK's load error codes.
 */
public class AdErrorMessages {

    public static String getMessage(int code) {
        if (-1 == code) {
            return "unknown error.";
        }
        return "error " + code;
    }
}
