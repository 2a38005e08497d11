/* Stand-in for the Kuaishou (Ks) SDK internals that com.kwad.components.core.convert.AdClickHandler uses. */
package com.kwad.sdk.commercial;

import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwai.adclient.kscommerciallogger.model.BusinessType;

public class ErrorCodeMapper {

    public static BusinessType getBusinessType(AdTemplate adTemplate) {
        return adTemplate.adInfo.downloadType ? BusinessType.AD_DOWNLOAD : BusinessType.AD_WEB;
    }
}
