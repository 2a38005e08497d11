package com.ixtavio.mobad.template.cmn.baseview;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Base of the template's own views.
 */
public class BaseView extends FrameLayout {
    public BaseView(Context context) {
        super(context);
    }
}
