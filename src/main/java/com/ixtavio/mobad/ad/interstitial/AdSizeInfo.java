/*
 * Declares no fields, unlike banner.AdSizeInfo, which holds a width and height.
 */
package com.ixtavio.mobad.ad.interstitial;

public class AdSizeInfo {
}
