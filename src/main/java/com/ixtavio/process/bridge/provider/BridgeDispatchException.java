package com.ixtavio.process.bridge.provider;

/**
 * The call could not be delivered: no (accepted) target, binding failed, or the target died.
 */
public class BridgeDispatchException extends Exception {

    public BridgeDispatchException(String message) {
        super(message);
    }

    public BridgeDispatchException(String message, Throwable cause) {
        super(message, cause);
    }
}
