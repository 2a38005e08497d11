/* Stand-in for the Kuaishou (Ks) ad SDK (see com.kwad.sdk.api.KsAdInventory). */
package com.kwad.sdk.api.model;

/** Why an ad that won no show lost: the winner's price and network. */
public class AdExposureFailedReason {
    public int winEcpm;
    public int adnType;
    public String adnName;
}
