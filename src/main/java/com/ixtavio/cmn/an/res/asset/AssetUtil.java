package com.ixtavio.cmn.an.res.asset;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ixtavio.cmn.an.log.LogUtil;

import java.io.InputStream;

/**
 * Images shipped in the app's assets.
 */
public class AssetUtil {

    /** The asset as a drawable; null when it is missing or not an image. */
    public static Drawable loadImage(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            return Drawable.createFromStream(in, assetName);
        } catch (Exception e) {
            LogUtil.warn("AssetUtil", "load " + assetName + " failed: " + e);
            return null;
        }
    }
}
