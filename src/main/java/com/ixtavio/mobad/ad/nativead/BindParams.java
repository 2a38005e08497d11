package com.ixtavio.mobad.ad.nativead;

/**
 * How a native ad item is bound to the host's views.
 */
public class BindParams {
}
