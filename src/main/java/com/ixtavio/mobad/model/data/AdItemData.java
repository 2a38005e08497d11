package com.ixtavio.mobad.model.data;

import java.util.List;

/**
 * One ad of a video response: its materials and its screen orientation (0 follows the screen, 1
 * landscape, other values portrait).
 */
public class AdItemData {
    private final List<MaterialData> materialDataList;
    private final int orientation;

    public AdItemData(List<MaterialData> materialDataList, int orientation) {
        this.materialDataList = materialDataList;
        this.orientation = orientation;
    }

    public List<MaterialData> getMaterialDataList() {
        return materialDataList;
    }

    public int getOrientation() {
        return orientation;
    }
}
