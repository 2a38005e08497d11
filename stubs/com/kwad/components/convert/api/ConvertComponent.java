/* Stand-in for the Kuaishou (Ks) SDK internals that com.kwad.components.core.convert.AdClickHandler uses. */
package com.kwad.components.convert.api;

/** The optional component that converts clicks. */
public interface ConvertComponent {
}
