/* Stand-in for the Tencent GDT (YLH) ad SDK (see com.qq.e.comm.AdInventory). */
package com.qq.e.ads.nativ;

/** The advertised app's compliance (MIIT) info. */
public interface NativeUnifiedADAppMiitInfo {
    String getPrivacyAgreement();

    String getPermissionsUrl();

    String getDescriptionUrl();

    String getVersionName();

    String getAuthorName();

    String getAppName();
}
