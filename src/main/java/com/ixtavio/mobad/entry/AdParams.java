package com.ixtavio.mobad.entry;

/**
 * The host's request settings and app token, handed to AdDispatcher with its init.
 */
public interface AdParams {
    /** Whether the ads app may serve the request from its cache. */
    boolean getChannel();

    /** The request's timeout in ms. */
    long getSubChannel();

    /** Whether the ads app may download the ad's app on its own. */
    boolean getUserData();

    /** The scene type of the ads of a kind (AdRequest's sceneType for 4: native). */
    int getParam(int kind);
}
