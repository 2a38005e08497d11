/*
 * Builds the TemplateView for a MaterialData shown in an Activity. A TemplateConfig is built from
 * the activity, the material's template type picks either the wide creator or the default creator,
 * and the click listener is attached last. The factory is a lazily created singleton, and the
 * templates it creates load material through MaterialFileManager.
 */
package com.ixtavio.mobad.video.player.template;

import android.app.Activity;

import com.ixtavio.mobad.material.MaterialFileManager;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.resource.AdMaterialConfig;
import com.ixtavio.mobad.resource.config.TemplateConfig;
import com.ixtavio.mobad.template.TemplateView;
import com.ixtavio.mobad.template.layout.TemplateCreator;
import com.ixtavio.mobad.ui.config.TemplateConfigBuilder;

public class MaterialTemplateFactory {

    private final AdMaterialConfig materialConfig = new AdMaterialConfig() {
        @Override
        public void loadRange(String url, String md5, int totalLength, int offset, AdMaterialConfig.Callback callback) {
            MaterialFileManager.getInstance().loadRange(url, md5, totalLength, offset, callback);
        }

        @Override
        public void load(String url, String md5, AdMaterialConfig.Callback callback) {
            MaterialFileManager.getInstance().load(url, md5, callback);
        }
    };

    private static volatile MaterialTemplateFactory instance;

    private MaterialTemplateFactory() {
    }

    /**
     * Double-checked locking through a local copy, so the volatile field is read once on the fast
     * path. The lock is FloatLayerTemplateFactory's class object, so creation here is serialized
     * with that factory's getInstance.
     */
    public static MaterialTemplateFactory getInstance() {
        MaterialTemplateFactory temp = instance;
        if (null == temp) {
            synchronized (FloatLayerTemplateFactory.class) {
                temp = instance;
                if (null == instance) {
                    instance = temp = new MaterialTemplateFactory();
                }
            }
        }
        return temp;
    }

    public TemplateView createTemplate(Activity activity, MaterialData mMaterialData, TemplateView.ClickAction actionListener) {
        TemplateConfig cfg = TemplateConfigBuilder.build(activity, null);
        TemplateView templateView;
        if (isWideTemplate(activity, mMaterialData)) {
            templateView = TemplateCreator.createWide(activity, cfg, materialConfig, -10007);
        } else {
            templateView = TemplateCreator.createDefault(activity, cfg, materialConfig, -10008);
        }
        // The listener is attached after either creator runs, so both branches get it.
        templateView.setClickAction(actionListener);
        return templateView;
    }

    /**
     * Template types 7, 12, 14 and 2007 choose the wide template; 13, 15, any other type and a
     * null material choose the default one.
     */
    private boolean isWideTemplate(final Activity activity, final MaterialData materialData) {
        if (materialData == null) {
            return false;
        }
        int type = materialData.getTemplateType();
        switch (type) {
            case 7:
            case 12:
            case 14:
            case 2007:
                return true;
            case 13:
            case 15:
                return false;
            default:
                return false;
        }
    }
}
