package com.ixtavio.mobad.model.data;

/**
 * A material file and where it is cached.
 */
public class MaterialFileData {
    private final String localPath;

    public MaterialFileData(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalPath() {
        return localPath;
    }
}
