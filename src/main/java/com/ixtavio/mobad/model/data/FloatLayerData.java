package com.ixtavio.mobad.model.data;

import java.util.List;

/**
 * The files of a video's float layer: those of its start page and of its end page.
 */
public class FloatLayerData {
    private final List<MaterialFileData> startFiles;
    private final List<MaterialFileData> endFiles;

    public FloatLayerData(List<MaterialFileData> startFiles, List<MaterialFileData> endFiles) {
        this.startFiles = startFiles;
        this.endFiles = endFiles;
    }

    public List<MaterialFileData> getStartFiles() {
        return startFiles;
    }

    public List<MaterialFileData> getEndFiles() {
        return endFiles;
    }
}
