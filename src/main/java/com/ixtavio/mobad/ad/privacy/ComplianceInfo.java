package com.ixtavio.mobad.ad.privacy;

import java.util.Map;

/**
 * The compliance pages of an advertised app.
 */
public class ComplianceInfo {
    private final String privacyUrl;
    private final String permissionsUrl;
    private final String descriptionUrl;
    private Map<String, String> permissions;

    public ComplianceInfo(String privacyUrl, String permissionsUrl, String descriptionUrl) {
        this.privacyUrl = privacyUrl;
        this.permissionsUrl = permissionsUrl;
        this.descriptionUrl = descriptionUrl;
    }

    /** For an ad network that gives the permissions themselves (name to description), not a page. */
    public ComplianceInfo(String privacyUrl, Map<String, String> permissions, String descriptionUrl) {
        this(privacyUrl, (String) null, descriptionUrl);
        this.permissions = permissions;
    }

    public Map<String, String> getPermissions() {
        return permissions;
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
