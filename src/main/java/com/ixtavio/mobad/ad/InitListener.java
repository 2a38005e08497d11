package com.ixtavio.mobad.ad;

public interface InitListener {
    void onSuccess();
}
