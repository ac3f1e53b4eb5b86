package com.quatalor.core.apiclientv2;

import org.json.JSONObject;

/**
 * The calls the SDK makes to the vendor's servers.
 */
public class Repository {

    private final ConsumerAPIClientImp mClient;

    public Repository(ConsumerAPIClientImp client) {
        mClient = client;
    }

    /**
     * Asks the mapping server which profile path fills each field of the request; the listener
     * gets FillrMappedFields through onConsumerAPIData with requestId.
     */
    public void getMappingFields(String label, int requestId, JSONObject request, ConsumerAPIClientListener listener) {
        mClient.post(requestId, label, APIEndpoint.MAPPING, request, listener);
    }

    public void registerUser(String label, int requestId, JSONObject registration, ConsumerAPIClientListener listener) {
        mClient.post(requestId, label, APIEndpoint.REGISTRATION, registration, listener);
    }
}
