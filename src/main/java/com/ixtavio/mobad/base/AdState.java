package com.ixtavio.mobad.base;

/**
 * The life state of one ad, read by the listeners of its remote show activity and web page
 * (3 showing, 5 destroyed).
 */
public interface AdState {
    int getState();
}
