/*
 * Creates a new TemplateConfig with its default constructor on each build call.
 */
package com.ixtavio.mobad.ui.config;

import android.app.Activity;

import com.ixtavio.mobad.resource.config.TemplateConfig;

public class TemplateConfigBuilder {
    public static TemplateConfig build(Activity activity, Object extra) {
        return new TemplateConfig();
    }
}
