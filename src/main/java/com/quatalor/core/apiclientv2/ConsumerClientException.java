package com.quatalor.core.apiclientv2;

/**
 * A call that failed: no answer (status 0, with the cause), an error status, or a body that is
 * not the JSON expected.
 */
public class ConsumerClientException extends Exception {

    private final int mStatusCode;

    public ConsumerClientException(int statusCode, String message, Throwable cause) {
        super(message, cause);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
