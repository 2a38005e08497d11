/*
 * Declares no members and is what AdChannel.AdProvider.createBigImgAd returns.
 */
package com.ixtavio.mobad.ad.nativead;

public interface BigImgAd {
}
