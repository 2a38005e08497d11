/* Stand-in for the Kuaishou (Ks) SDK internals that com.kwad.components.core.convert.AdClickHandler uses. */
package com.kwad.sdk.components;

/** The SDK's optional components; the stand-in has none. */
public class ComponentsManager {

    public static <T> T get(Class<T> type) {
        return null;
    }
}
