package com.heytap.nearx.cloudconfig.source.update;

import com.heytap.nearx.cloudconfig.bean.ConfigInfo;

/** A fetched config package: its config info, whether it was accepted, and the temp file holding its data. */
public final class UpdateData {
    private final ConfigInfo configInfo;
    private final boolean success;
    private final String tempFilePath;

    public UpdateData(ConfigInfo configInfo, boolean success, String tempFilePath) {
        this.configInfo = configInfo;
        this.success = success;
        this.tempFilePath = tempFilePath;
    }

    public ConfigInfo getConfigInfo() {
        return configInfo;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getTempFilePath() {
        return tempFilePath;
    }

    @Override
    public String toString() {
        return "UpdateData(" + configInfo + ", success=" + success + ", temp=" + tempFilePath + ")";
    }
}
