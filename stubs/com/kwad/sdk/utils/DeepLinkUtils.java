/* Stand-in for the Kuaishou (Ks) SDK internals that com.kwad.components.core.convert.AdClickHandler uses. */
package com.kwad.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.kwad.sdk.core.response.model.AdTemplate;

public class DeepLinkUtils {

    /** Opens the deep link in the app that handles it: false when there is no link or no such app. */
    public static boolean handleDeepLink(Context context, String url, AdTemplate adTemplate, String packageName) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        if (null == context.getPackageManager().resolveActivity(intent, 0)) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }
}
