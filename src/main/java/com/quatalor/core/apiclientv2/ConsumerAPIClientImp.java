/*
 * Runs each POST on a shared cached thread pool and reports back to a listener on the main looper.
 * post picks the listener, announces the start, sends the body with send and turns the outcome
 * into a model or a ConsumerClientException. deliver then hands the outcome to the main thread,
 * where the listener can drop it through onBeforeAPICallback. The response, model and error are
 * built on the worker thread and are only read on the main thread after that.
 */
package com.quatalor.core.apiclientv2;

import android.os.Handler;
import android.os.Looper;

import com.quatalor.browsersdk.model.FillrMappedFields;
import com.quatalor.browsersdk.utilities.FillrUtils;
import com.quatalor.core.model.ModelBase;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts JSON to the vendor's servers off the main thread and answers the listener on the main
 * thread: the answer as a ModelBase (FillrMappedFields for the mapping endpoint), or the failure.
 */
public class ConsumerAPIClientImp {

    /**
     * In milliseconds, used for both the connect and the read timeout; hitting either throws
     * IOException and so becomes a status-0 error.
     */
    private static final int TIME_OUT = 15000;
    /**
     * Static, so all clients share one pool; a cached pool reuses idle threads and adds one for
     * each further concurrent call.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    private final ConsumerAPIClientListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public ConsumerAPIClientImp(ConsumerAPIClientListener listener) {
        mListener = listener;
    }

    /**
     * The listener given here is answered; without one, the client's own.
     */
    public void post(final int requestId, final String label, final APIEndpoint endpoint, final JSONObject body,
                     ConsumerAPIClientListener listener) {
        // A null per-call listener falls back to the constructor's listener, which must then be
        // non-null, or the posted callbacks throw.
        final ConsumerAPIClientListener target = listener != null ? listener : mListener;
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Posted before the request is sent, so these callbacks sit ahead of the end
                // callback that deliver posts later in the main queue.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        target.onConsumerAPICallProgressStart(requestId, label);
                        target.onConsumerAPILog(requestId, "POST " + endpoint.getUrl());
                    }
                });
                // Starts as status 0 with no body, so if send throws, the error branches and
                // deliver still have a response to pass on.
                ConsumerAPIResponse response = new ConsumerAPIResponse(0, null);
                ModelBase model = null;
                ConsumerClientException error = null;
                try {
                    response = send(endpoint.getUrl(), body.toString());
                    // Only 2xx counts as success; a 404, for example, becomes an error with status
                    // 404 and the server's error body in its message.
                    if (!response.isSuccessful()) {
                        error = new ConsumerClientException(response.getStatusCode(),
                                endpoint + " answered " + response.getStatusCode() + ": " + response.getBody(), null);
                    } else {
                        // A 2xx body that is not a JSON object lands in the JSONException branch,
                        // which keeps the real HTTP status.
                        JSONObject json = new JSONObject(response.getBody());
                        // Only the mapping endpoint's answer is wrapped as FillrMappedFields;
                        // every other endpoint gets a plain ModelBase.
                        model = endpoint == APIEndpoint.MAPPING
                                ? new FillrMappedFields(response.getBody(), json) : new ModelBase(response.getBody(), json);
                    }
                } catch (IOException e) {
                    error = new ConsumerClientException(0, "no answer from " + endpoint.getUrl(), e);
                } catch (JSONException e) {
                    error = new ConsumerClientException(response.getStatusCode(), "unexpected answer from " + endpoint, e);
                }
                // Reached after success and after either caught failure, so these cases all end
                // with one posted delivery.
                deliver(target, requestId, endpoint, response, model, error);
            }
        });
    }

    private void deliver(final ConsumerAPIClientListener target, final int requestId, final APIEndpoint endpoint,
                         final ConsumerAPIResponse response, final ModelBase model, final ConsumerClientException error) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Returning false drops the end callback as well as the data or error.
                if (!target.onBeforeAPICallback()) {
                    return;
                }
                target.onConsumerAPICallProgressEnd(requestId, response);
                if (error != null) {
                    target.onConsumerAPIError(requestId, endpoint, error);
                } else {
                    target.onConsumerAPIData(requestId, endpoint, model);
                }
            }
        });
    }

    private static ConsumerAPIResponse send(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIME_OUT);
            connection.setReadTimeout(TIME_OUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // For status 400 and above the body is on the error stream, and getInputStream would
            // throw instead. getErrorStream may return null, which streamToString turns into a
            // null body.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new ConsumerAPIResponse(status, FillrUtils.streamToString(in));
        } finally {
            // Runs even when writing or reading throws, so the connection is released on every
            // path out of send.
            connection.disconnect();
        }
    }
}
