/*
 * True for null or zero-length text; whitespace-only text is not empty.
 */
package com.ixtavio.cmn.an.text;

/**
 * String checks.
 */
public class StringTool {

    public static boolean isEmpty(String text) {
        return null == text || text.isEmpty();
    }
}
