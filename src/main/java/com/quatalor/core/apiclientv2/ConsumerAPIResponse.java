package com.quatalor.core.apiclientv2;

/**
 * What a server answered: the HTTP status (0 when no answer came) and the body.
 */
public class ConsumerAPIResponse {

    private final int mStatusCode;
    private final String mBody;

    public ConsumerAPIResponse(int statusCode, String body) {
        mStatusCode = statusCode;
        mBody = body;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getBody() {
        return mBody;
    }

    public boolean isSuccessful() {
        return mStatusCode >= 200 && mStatusCode < 300;
    }
}
