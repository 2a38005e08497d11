/*
 * Carries a width and a height and sets them on a view as its layout size.
 */
package com.ixtavio.mobad.template.cmn;

import android.view.View;
import android.view.ViewGroup;

/**
 * Layout size for a template part.
 */
public class ViewOption {
    public int width = ViewGroup.LayoutParams.MATCH_PARENT;
    public int height = ViewGroup.LayoutParams.WRAP_CONTENT;

    public static void apply(View target, ViewOption option) {
        // Does nothing if either argument is null; otherwise it replaces the view's params
        // outright, so any margins set earlier are lost.
        if (null != target && null != option) {
            target.setLayoutParams(new ViewGroup.LayoutParams(option.width, option.height));
        }
    }
}
