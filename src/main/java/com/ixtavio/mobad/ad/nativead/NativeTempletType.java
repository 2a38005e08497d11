/*
 * Declares no fields and is the templateType of AdProviders.AdProvider.createNativeTempletAd.
 */
package com.ixtavio.mobad.ad.nativead;

public class NativeTempletType {
}
