/*
 * Declares no fields and is passed to both of AdChannel.AdProvider's media ad creators.
 */
package com.ixtavio.mobad.ad.media;

public class MediaAdConfig {
}
