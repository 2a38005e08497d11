/* Stand-in for the ByteDance CSJ ad SDK (see TTAdInventory): an app ad's compliance info. */
package com.bytedance.sdk.openadsdk;

import java.util.Map;

public class ComplianceInfo {
    private final TTAdInventory.Ad ad;

    ComplianceInfo(TTAdInventory.Ad ad) {
        this.ad = ad;
    }

    public String getAppName() {
        return ad.appName;
    }

    public String getAppVersion() {
        return ad.appVersion;
    }

    public String getDeveloperName() {
        return ad.developerName;
    }

    public String getPrivacyUrl() {
        return ad.privacyUrl;
    }

    public String getFunctionDescUrl() {
        return ad.functionDescUrl;
    }

    public Map<String, String> getPermissionsMap() {
        return ad.permissions;
    }
}
