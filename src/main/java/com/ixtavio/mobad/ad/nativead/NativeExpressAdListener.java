/*
 * Declares no members and is the listener of AdChannel.AdProvider.createNativeExpressAd.
 */
package com.ixtavio.mobad.ad.nativead;

public interface NativeExpressAdListener {
}
