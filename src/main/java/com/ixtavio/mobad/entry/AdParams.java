package com.ixtavio.mobad.entry;

import android.os.Bundle;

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

    /** The host app's token at the ads app; AdCreator's init refuses an empty one. */
    String getToken();

    /** The host app's config, or null when the host has none (no ad context then). */
    AppConfig getAppConfig();

    Bundle getInitParams();

    /** The size the host's ad container was given. */
    void setContainerSize(int width, int height);

    class AppConfig {
        public final String appId;
        public final String channel;
        public final String version;
        public final String extra;

        public AppConfig(String appId, String channel, String version, String extra) {
            this.appId = appId;
            this.channel = channel;
            this.version = version;
            this.extra = extra;
        }
    }
}
