package com.quatalor.core.model;

import org.json.JSONObject;

/**
 * A server's JSON answer as ConsumerAPIClientImp hands it to onConsumerAPIData.
 */
public class ModelBase {

    private final String mRawResponse;
    protected final JSONObject mJson;

    public ModelBase(String rawResponse, JSONObject json) {
        mRawResponse = rawResponse;
        mJson = json;
    }

    public String getRawResponse() {
        return mRawResponse;
    }

    public JSONObject getJson() {
        return mJson;
    }
}
