/*
 * Picks and builds the overlay view shown over a video ad. getTemplateType reads the first
 * material of an AdItemData and returns that material's own type, or swaps it for 1 (portrait) or
 * 2 (landscape) in two cases: a type 3 or 4 material whose cached start file is absent, or a type
 * 5 material whose cached end file is absent. createTemplateByType then maps the number to a
 * TemplateView, passing in the click listener and a shared AdMaterialConfig that forwards loads to
 * MaterialFileManager. createTemplate runs these two steps in that order, and the factory itself
 * is a lazily created process-wide singleton.
 */
package com.ixtavio.mobad.video.player.template;

import android.content.Context;
import android.text.TextUtils;

import com.ixtavio.cmn.an.ui.screen.ScreenUtil;
import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.mobad.material.MaterialFileManager;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.FloatLayerData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.resource.AdMaterialConfig;
import com.ixtavio.mobad.template.TemplateView;
import com.ixtavio.mobad.template.render.AdErrorUtil;
import com.ixtavio.mobad.template.render.TemplateRenderer;
import com.ixtavio.mobad.video.player.layer.view.DefaultLayerTemplate;
import com.ixtavio.mobad.video.player.layer.view.HorizontalIconTemplate;
import com.ixtavio.mobad.video.player.layer.view.VerticalIconTemplate;

import java.util.List;

public class FloatLayerTemplateFactory {

    /**
     * Volatile so the unlocked first check in getInstance sees a fully constructed factory
     * published by another thread.
     */
    private static volatile FloatLayerTemplateFactory instance;

    /**
     * Adapter handed to each template built here; it forwards whole-file and ranged loads to the
     * MaterialFileManager singleton, the same manager the missing-file checks below query.
     */
    private AdMaterialConfig materialConfig = new AdMaterialConfig() {
        @Override
        public void loadRange(String url, String md5, int totalLength, int offset, AdMaterialConfig.Callback callback) {
            MaterialFileManager.getInstance().loadRange(url, md5, totalLength, offset, callback);
        }

        @Override
        public void load(String url, String md5, AdMaterialConfig.Callback callback) {
            MaterialFileManager.getInstance().load(url, md5, callback);
        }
    };

    /**
     * Double-checked locking: once set, the instance is returned without locking, and the second
     * null check inside the lock stops two threads that both saw null from each building one.
     */
    public static final FloatLayerTemplateFactory getInstance() {
        if (null != instance) {
            return instance;
        }
        synchronized (FloatLayerTemplateFactory.class) {
            if (null == instance) {
                instance = new FloatLayerTemplateFactory();
            }
        }
        return instance;
    }


    private FloatLayerTemplateFactory() {

    }

    /**
     * A missing context, data or first material yields type 0 and so a DefaultLayerTemplate; a
     * resolved type 5 yields null, which callers receive unchanged.
     */
    public TemplateView createTemplate(Context context, AdItemData data, TemplateView.ClickAction listener) {
        int materialType = getTemplateType(context, data);
        return createTemplateByType(context,materialType,listener);
    }

    /**
     * Types 3, 4 and the default branch get the listener through their constructors, while 6, 7
     * and 8 come from static creators and get it afterwards through setClickAction. The fallback
     * values 1 and 2 from getTemplateType have no case of their own, so they land in the default
     * branch, as does 0.
     */
    public TemplateView createTemplateByType(Context context, int materialType, TemplateView.ClickAction listener) {
        TemplateView template = null;
        switch (materialType) {
            case 3:
                template = new VerticalIconTemplate(context,materialType,listener,this.materialConfig);
                break;
            case 4:
                template = new HorizontalIconTemplate(context,materialType,listener,this.materialConfig);
                break;
            // Leaves template null, so the method returns null for this type.
            case 5:
                // 类型5不创建模板
                break;
            case 6:
                template = AdErrorUtil.create(context, this.materialConfig,materialType);
                template.setClickAction(listener);
                break;
            case 7:
                template = TemplateRenderer.createDefault(context, this.materialConfig,materialType);
                template.setClickAction(listener);
                break;
            case 8:
                template = TemplateRenderer.createVariant(context, this.materialConfig, materialType);
                template.setClickAction(listener);
                break;
            default:
                template =  new DefaultLayerTemplate(context,materialType,listener,this.materialConfig);
                break;
        }
        return template;
    }

    /**
     * Returns 0 when the context, data or its first material is missing (null or an empty list), or
     * when that material has no float layer data. Only the first material in the list is read.
     */
    public static int getTemplateType(Context context, AdItemData data) {
        // Each guard that fails falls through to the final return 0.
        if (null != context && null != data) {
            List<MaterialData> list = data.getMaterialDataList();
            if (null != list && !list.isEmpty()) {
                MaterialData entity = list.get(0);
                if (null != entity) {
                    FloatLayerData floatLayerData = entity.getFloatLayerData();
                    if (null == floatLayerData) {
                        return 0;
                    }
                    int materialType = entity.getMaterialType();
                    // Example: type 4, start file not cached, data orientation 0 and a screen
                    // rotation of 90 resolve to 2, which createTemplateByType turns into a
                    // DefaultLayerTemplate.
                    if(isFloatLayerPreferred(floatLayerData,materialType)){
                        //此态看的是开头页的物料是否存在
                        return resolveTemplateType(context,data,materialType);
                    }else if(isEndLayerPreferred(floatLayerData,materialType)){
                        //此态看的是结尾页的物料是否存在
                        return resolveTemplateType(context,data,materialType);
                    }
                    // Used when no fallback applies, e.g. type 3 with its start file cached
                    // returns 3 and so a VerticalIconTemplate.
                    return entity.getMaterialType();
                }
            }
        }
        return 0;
    }

    private static boolean isFloatLayerPreferred(FloatLayerData floatLayerData,int materialType){
        // 类型3或4 且 开始页素材缺失
        if((materialType == 4
                || materialType == 3) && isStartFileMissing(floatLayerData)){
            return true;
        }
        return false;
    }

    private static boolean isEndLayerPreferred(FloatLayerData floatLayerData,int materialType){
        // 类型5 且 结束页素材缺失
        if(materialType == 5 && isEndFileMissing(floatLayerData)){
            return true;
        }
        return false;
    }

    /**
     * Data orientation 0 follows the current screen, 1 forces landscape (2), and any other value
     * forces portrait (1). materialType only feeds the debug log.
     */
    private static int resolveTemplateType(Context context,AdItemData data,int materialType){
        boolean isPortrait = false;
        switch (data.getOrientation()) {
            case 0:
                isPortrait = isPortrait(context);
                break;
            case 1:
                isPortrait = false;
                break;
            default:
                isPortrait = true;
                break;
        }
        LogUtil.debug("FloatLayerTemplateFactory", "check float endPage but material unused " + materialType);
        if (isPortrait) {
            //竖屏返回1
            return 1;
        } else {
            //横屏返回2
            return 2;
        }
    }

    //判断是否为竖屏
    public static boolean isPortrait(Context context) {
        // A rotation of 0 or 180 counts as portrait and anything else as landscape; a null context
        // defaults to portrait.
        if (null != context) {
            int orientation = ScreenUtil.getScreenRotation(context);
            return (orientation == 0 || orientation == 180);
        }
        return true;
    }

    private static final boolean isStartFileMissing(FloatLayerData floatLayerData) {
        // Only the first start file is checked. A null or empty list, a null entry, an empty local
        // path or an exception from the cache lookup all count as missing, so each failure pushes
        // getTemplateType toward the fallback type.
        if (null != floatLayerData.getStartFiles() && floatLayerData.getStartFiles().size() > 0 && null != floatLayerData.getStartFiles().get(0) && !TextUtils.isEmpty(floatLayerData.getStartFiles().get(0).getLocalPath())) {
            try {
                String startLocalPath = floatLayerData.getStartFiles().get(0).getLocalPath();
                // 判断开头页缓存是否存在
                boolean isStartExist = MaterialFileManager.getInstance().isFileCached(startLocalPath);
                return !isStartExist;
            } catch (Exception e) {
                return true;
            }
        }
        return true;
    }

    public static final boolean isEndFileMissing(FloatLayerData floatLayerData) {
        // Same rule as isStartFileMissing, applied to the first end file; it is public, unlike the
        // start-file check.
        if (null != floatLayerData.getEndFiles() && floatLayerData.getEndFiles().size() > 0 && null != floatLayerData.getEndFiles().get(0) && !TextUtils.isEmpty(floatLayerData.getEndFiles().get(0).getLocalPath())) {
            try {
                String endLocaPath = floatLayerData.getEndFiles().get(0).getLocalPath();
                //判断结束页缓存是否存在
                boolean isEndExist = MaterialFileManager.getInstance().isFileCached(endLocaPath);
                return !isEndExist;
            } catch (Exception e) {
                return true;
            }
        }
        return true;
    }
}
