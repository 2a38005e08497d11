/*
 * Empty size-info type in the splash package; declares no members.
 */
package com.ixtavio.mobad.ad.splash;

public class AdSizeInfo {
}
