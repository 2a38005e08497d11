/* Stand-in for the Kuaishou (Ks) SDK internals that com.kwad.components.core.convert.AdClickHandler uses. */
package com.kwad.components.core.convert;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.kwad.sdk.core.response.model.AdTemplate;

/** An app ad's download, through the system's download manager. */
public class AdDownloader {
    private final AdTemplate adTemplate;
    private long downloadId = -1;

    public AdDownloader(AdTemplate adTemplate) {
        this.adTemplate = adTemplate;
    }

    /** Starts the download: 1 when started (or already running), 0 when the ad has no download url. */
    public int download(AdClickHandler.AdClickParams params) {
        if (isRunning()) {
            return 1;
        }
        String url = adTemplate.adInfo.downloadUrl;
        if (TextUtils.isEmpty(url)) {
            return 0;
        }
        DownloadManager manager = (DownloadManager) params.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        downloadId = manager.enqueue(new DownloadManager.Request(Uri.parse(url)));
        return 1;
    }

    public boolean isRunning() {
        return downloadId >= 0;
    }

    /** 3 while the params' download runs (a click then is consumed), else 0. */
    public static int getState(AdClickHandler.AdClickParams params) {
        AdDownloader downloader = params.getDownloader();
        return null != downloader && downloader.isRunning() ? 3 : 0;
    }
}
