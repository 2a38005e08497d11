/*
 * An empty interface, so implementing it adds no methods to override.
 */
package com.ixtavio.mobad.template.cmn.baseview;

public interface BaseViewListener {
}
