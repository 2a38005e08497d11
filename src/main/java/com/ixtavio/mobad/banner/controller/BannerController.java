/*
 * Contract a banner ad uses to get, render and destroy its view.
 */
package com.ixtavio.mobad.banner.controller;

import android.view.View;

import com.ixtavio.mobad.ad.AdEventListener;

public interface BannerController extends AdEventListener {


    void render();

    View getView();

    void destroy();
}
