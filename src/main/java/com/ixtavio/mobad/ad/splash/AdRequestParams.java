/*
 * Marker interface with no methods for splash package request parameters.
 */
package com.ixtavio.mobad.ad.splash;

public interface AdRequestParams {
}
