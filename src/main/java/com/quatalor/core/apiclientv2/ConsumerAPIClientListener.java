package com.quatalor.core.apiclientv2;

import com.quatalor.core.model.ModelBase;

/**
 * Callbacks of a ConsumerAPIClientImp call, all on the main thread, in this order: progress start,
 * log, progress end, then data or error. onBeforeAPICallback is asked before the results are
 * delivered; false drops them.
 */
public interface ConsumerAPIClientListener {

    boolean onBeforeAPICallback();

    void onConsumerAPICallProgressStart(int requestId, String label);

    void onConsumerAPICallProgressEnd(int requestId, ConsumerAPIResponse response);

    void onConsumerAPIData(int requestId, APIEndpoint endpoint, ModelBase model);

    void onConsumerAPIError(int requestId, APIEndpoint endpoint, ConsumerClientException e);

    void onConsumerAPILog(int requestId, String message);
}
