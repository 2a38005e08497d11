package com.ixtavio.mobad.ad.fullscreen;

public class AdConfig {
}
