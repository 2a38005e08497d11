/*
 * Declares no members, so it names a type with nothing to call.
 */
package com.ixtavio.mobad.ad.express;

public interface ExpressAd {
}
