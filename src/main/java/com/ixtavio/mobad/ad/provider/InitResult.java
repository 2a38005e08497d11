/*
 * Immutable outcome of provider initialization: a success flag and a message.
 */
package com.ixtavio.mobad.ad.provider;

public class InitResult {
    public final boolean success;
    public final String message;

    public InitResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
