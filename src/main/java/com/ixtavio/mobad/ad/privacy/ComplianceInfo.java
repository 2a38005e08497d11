package com.ixtavio.mobad.ad.privacy;

/**
 * The compliance pages of an advertised app.
 */
public class ComplianceInfo {
    private final String privacyUrl;
    private final String permissionsUrl;
    private final String descriptionUrl;

    public ComplianceInfo(String privacyUrl, String permissionsUrl, String descriptionUrl) {
        this.privacyUrl = privacyUrl;
        this.permissionsUrl = permissionsUrl;
        this.descriptionUrl = descriptionUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public String getPermissionsUrl() {
        return permissionsUrl;
    }

    public String getDescriptionUrl() {
        return descriptionUrl;
    }
}
