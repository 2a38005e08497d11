package com.heytap.nearx.tap;

/** Stand-in for the OkHttp fork's stream error codes (outside code), as HTTP/2's. */
public enum ErrorCode {
    NO_ERROR(0), PROTOCOL_ERROR(1), INTERNAL_ERROR(2), CANCEL(8);

    public final int httpCode;

    ErrorCode(int httpCode) {
        this.httpCode = httpCode;
    }
}
