package com.ixtavio.mobad.ad;

public interface InitListener {
    void onSuccess();

    /** An init that refused its arguments or token; nothing was set up and init may be called again. */
    default void onFailed(String msg) {
    }
}
