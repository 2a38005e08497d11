package com.ixtavio.mobad.banner;

/**
 * Maps GDT error codes to the SDK's: GDT's no fill (5004) is the SDK's "no ad" (10004); every
 * other code is given out as it is.
 */
public class ErrorCodeMapper {

    public static int map(int gdtCode) {
        return 5004 == gdtCode ? 10004 : gdtCode;
    }
}
