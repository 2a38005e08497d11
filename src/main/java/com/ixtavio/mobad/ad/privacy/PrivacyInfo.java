package com.ixtavio.mobad.ad.privacy;

/**
 * The host's privacy settings of an ad: who opens its compliance pages.
 */
public class PrivacyInfo {
    private final ComplianceListener complianceListener;

    public PrivacyInfo(ComplianceListener complianceListener) {
        this.complianceListener = complianceListener;
    }

    public ComplianceListener getComplianceListener() {
        return complianceListener;
    }
}
