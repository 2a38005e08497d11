package com.ixtavio.mobad.ad.nativead;

/**
 * Why a template ad item did not render.
 */
public class AdRenderFailure {
    private final int code;
    private final String msg;

    public AdRenderFailure(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
