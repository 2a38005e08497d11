package com.ixtavio.mobad.core;

import android.net.Uri;

import java.io.File;

/**
 * The link to the ads app that the SDK's image loads share: it turns the image address an ad
 * carries into the URI to read it from.
 */
public class AdSession {

    /** A local path becomes a file URI; any other address is parsed as it is. */
    public Uri parseUri(String url) {
        return url.startsWith("/") ? Uri.fromFile(new File(url)) : Uri.parse(url);
    }
}
