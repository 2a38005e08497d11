package com.ixtavio.mobad.ad;

/**
 * The host's source of location and region data.
 */
public interface LocationProvider {
}
