package com.ixtavio.process.bridge.provider;

/**
 * The target was reached but the call failed there, or its result does not fit.
 */
public class BridgeExecuteException extends Exception {

    /** The target has no method for the id, or the arguments do not fit it. */
    public static final int CODE_NO_METHOD = 102001;
    /** The method failed in the target. */
    public static final int CODE_FAILED = 102002;
    /** A null result where a primitive is expected. */
    public static final int CODE_NULL_RESULT = 102003;

    private final int code;

    public BridgeExecuteException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
