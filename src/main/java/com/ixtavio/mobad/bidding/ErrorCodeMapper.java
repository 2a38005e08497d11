package com.ixtavio.mobad.bidding;

import java.util.HashMap;
import java.util.Map;

/**
 * The error-code config of the bidding ads: the code each of their failure codes is given out as.
 */
public class ErrorCodeMapper {

    private final Map<Integer, Integer> codes;

    public ErrorCodeMapper(Map<Integer, Integer> codes) {
        this.codes = new HashMap<>(codes);
    }

    /** The code configured for code; code itself when none is. */
    public int map(int code) {
        Integer mapped = codes.get(code);
        return null == mapped ? code : mapped;
    }
}
