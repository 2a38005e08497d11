/*
 * Declares no members and is what AdChannel.AdProvider.createActivityMediaAd returns.
 */
package com.ixtavio.mobad.ad.media;

public interface ActivityMediaAd {
}
