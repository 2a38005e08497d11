package com.ixtavio.mobad.template.splash;

/**
 * How a splash template animates itself.
 */
public enum AnimationType {
    NONE, BREATH, SLIDE_UP, SPLASH
}
