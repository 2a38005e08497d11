/*
 * An ImageView subclass that adds nothing and is built from a Context only.
 */
package com.ixtavio.mobad.template.cmn.baseview;

import android.content.Context;
import android.widget.ImageView;

public class BaseImageView extends ImageView {
    public BaseImageView(Context context) {
        super(context);
    }
}
