package com.quatalor.core.apiclientv2;

import com.quatalor.core.model.ModelBase;

/**
 * Callbacks of a ConsumerAPIClientImp call, all on the main thread, in this order: progress start,
 * log, progress end, then data or error. onBeforeAPICallback is asked before the results are
 * delivered; false drops them. Only data and error have no default: the rest answer true or do
 * nothing.
 */
public interface ConsumerAPIClientListener {

    default boolean onBeforeAPICallback() {
        return true;
    }

    default void onConsumerAPICallProgressStart(int requestId, String label) {
    }

    default void onConsumerAPICallProgressEnd(int requestId, ConsumerAPIResponse response) {
    }

    void onConsumerAPIData(int requestId, APIEndpoint endpoint, ModelBase model);

    void onConsumerAPIError(int requestId, APIEndpoint endpoint, ConsumerClientException e);

    default void onConsumerAPILog(int requestId, String message) {
    }
}
