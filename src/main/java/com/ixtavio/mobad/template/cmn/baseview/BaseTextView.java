/*
 * A TextView subclass that adds nothing and is built from a Context only.
 */
package com.ixtavio.mobad.template.cmn.baseview;

import android.content.Context;
import android.widget.TextView;

public class BaseTextView extends TextView {
    public BaseTextView(Context context) {
        super(context);
    }
}
