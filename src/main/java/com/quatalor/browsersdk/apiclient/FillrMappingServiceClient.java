package com.quatalor.browsersdk.apiclient;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;

import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.model.FillrIntentBuilder;
import com.quatalor.core.FillrSchemaConfig;
import com.quatalor.core.apiclientv2.APIEndpoint;
import com.quatalor.service.CaptureFieldsMappingService;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The browser SDK's way to the mapping services and the page-event server: page fields are mapped
 * by the MappingRequestService, typed values go to the profile through CaptureFieldsMappingService,
 * page events are posted to the page-event endpoint.
 */
public class FillrMappingServiceClient {

    private static final String TAG = "FillrMappingClient";
    private static final String MAPPING_REQUEST_ACTION = "com.quatalor.service.MappingRequestService";

    private final Fillr mFillr;

    public FillrMappingServiceClient(Fillr fillr) {
        mFillr = fillr;
    }

    /**
     * page holds the widget's "fields" and the "values" typed into them, keyed by pop id. Returns
     * whether the values were handed to the capture service.
     */
    public boolean sendValuesToProfile(String page, String isform, boolean isNewPage) {
        Activity activity = mFillr.getParentActivity();
        if (activity == null || page == null) {
            return false;
        }
        Intent intent = new Intent(activity, CaptureFieldsMappingService.class);
        intent.putExtra("receiver", new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                Log.d(TAG, "Values captured, result " + resultCode);
            }
        });
        mFillr.getIntentBuilder().setIntentExtras(intent);
        intent.putExtra("com.quatalor.jsonfields", page);
        intent.putExtra("com.quatalor.jsonvalues", page);
        intent.putExtra("com.quatalor.isnewpage", isNewPage);
        return activity.startService(intent) != null;
    }

    /**
     * The mapping service answers receiver with the server's mappings under "raw_response".
     */
    public void getMappingsForToolBarDisplay(String jsonFields, ResultReceiver receiver) {
        FillrIntentBuilder intentBuilder = mFillr.getIntentBuilder();
        Intent intent = new Intent(MAPPING_REQUEST_ACTION);
        intent.setPackage(intentBuilder.getFillrCorePackageName());
        intent.putExtra("receiver", receiver);
        intentBuilder.setIntentExtras(intent);
        intent.putExtra("com.quatalor.jsonfields", jsonFields);
        mFillr.getParentActivity().startService(intent);
    }

    /**
     * Posts the event off the main thread; receiver gets the HTTP status, or -1 when the post
     * failed.
     */
    public void sendPageEvent(final JSONObject pageEvent, final ResultReceiver receiver) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int status = -1;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(APIEndpoint.PAGE_EVENT.getUrl()).openConnection();
                    connection.setConnectTimeout(FillrSchemaConfig.TIME_OUT);
                    connection.setReadTimeout(FillrSchemaConfig.TIME_OUT);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(pageEvent.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    status = connection.getResponseCode();
                } catch (Exception e) {
                    Log.e(TAG, "Page event not sent: " + e.getMessage());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                receiver.send(status, null);
            }
        });
    }
}
