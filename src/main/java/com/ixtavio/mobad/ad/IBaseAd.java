package com.ixtavio.mobad.ad;

/**
 * An ad object the host holds.
 */
public interface IBaseAd {
}
