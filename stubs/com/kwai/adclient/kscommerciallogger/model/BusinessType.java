/* Stand-in for the Kuaishou (Ks) SDK internals that com.kwad.components.core.convert.AdClickHandler uses. */
package com.kwai.adclient.kscommerciallogger.model;

/** The kind of ad a commercial log line is about. */
public enum BusinessType {
    AD_DOWNLOAD,
    AD_WEB
}
