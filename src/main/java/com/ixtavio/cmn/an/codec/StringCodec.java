package com.ixtavio.cmn.an.codec;

/**
 * Hidden strings of the SDK. They stay hidden: decode returns its argument unchanged.
 */
public class StringCodec {

    public static String decode(String encoded) {
        return encoded;
    }
}
