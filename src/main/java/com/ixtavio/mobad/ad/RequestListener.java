/*
 * Declares no members and is the type of AdChannel.AdProvider.request's listener.
 */
package com.ixtavio.mobad.ad;

public interface RequestListener {
}
