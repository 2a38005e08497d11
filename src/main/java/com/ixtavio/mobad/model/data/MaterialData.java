package com.ixtavio.mobad.model.data;

/**
 * One material of an ad: its float-layer type, its template type and its float-layer files.
 */
public class MaterialData {
    private final int materialType;
    private final int templateType;
    private final FloatLayerData floatLayerData;

    public MaterialData(int materialType, int templateType, FloatLayerData floatLayerData) {
        this.materialType = materialType;
        this.templateType = templateType;
        this.floatLayerData = floatLayerData;
    }

    public int getMaterialType() {
        return materialType;
    }

    public int getTemplateType() {
        return templateType;
    }

    public FloatLayerData getFloatLayerData() {
        return floatLayerData;
    }
}
