/*
 * Runs as a started service. Each start command builds a mapping request from the intent's extras
 * and hands it to the repository under the command's startId, keeping the intent in mPending until
 * the answer arrives. onFieldsMapped, which subclasses extend, turns the answer into a Bundle that
 * is sent to the intent's receiver. The service stops itself whenever no request is left pending,
 * checked after each start, each answer and each error.
 */
package com.quatalor.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.SparseArray;

import com.quatalor.browsersdk.model.FillrMappedFields;
import com.quatalor.browsersdk.model.FillrMappingsHelper;
import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.apiclientv2.APIEndpoint;
import com.quatalor.core.apiclientv2.ConsumerAPIClientImp;
import com.quatalor.core.apiclientv2.ConsumerAPIClientListener;
import com.quatalor.core.apiclientv2.ConsumerClientException;
import com.quatalor.core.apiclientv2.Repository;
import com.quatalor.core.model.ModelBase;

import net.oneformapp.helper.HelperFunctions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service for the action com.quatalor.service.MappingRequestService: maps the fields of
 * com.quatalor.jsonfields through the mapping server and answers the intent's "receiver" with
 * RESULT_OK, "mappings" (each field's schema path, or "ignore") and "raw_response" (the server's
 * answer). A failed mapping is reported and not answered.
 */
public class MappingRequestService extends Service implements ConsumerAPIClientListener {

    /**
     * Intents of requests still waiting for the server, keyed by the startId that is also passed
     * as the request id, so a callback can find its intent.
     */
    private final SparseArray<Intent> mPending = new SparseArray<>();
    private Repository mRepository;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate, so it exists before the first onStartCommand.
        mRepository = new Repository(new ConsumerAPIClientImp(this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            JSONObject request = new FillrMappingsHelper(this).buildRequest(this,
                    intent.getStringExtra("com.quatalor.jsonfields"), HelperFunctions.getSchemaVersion(this),
                    intent.getStringExtra("com.quatalor.sdkversion"), intent.getStringExtra("com.quatalor.devkey"),
                    intent.getStringExtra("com.quatalor.secretkey"));
            // A null request sends nothing and adds nothing to mPending, so the stopWhenIdle below
            // can stop the service.
            if (request != null) {
                mPending.put(startId, intent);
                mRepository.getMappingFields("mapping " + getClass().getSimpleName(), startId, request, this);
            }
        } catch (JSONException e) {
            ErrorReportHandler.reportException(e);
        }
        stopWhenIdle();
        // Not restarted after being killed, and requests that were pending are then lost.
        return START_NOT_STICKY;
    }

    /**
     * What the receiver of intent gets once its fields are mapped.
     */
    protected Bundle onFieldsMapped(Intent intent, FillrMappedFields mappedFields) {
        Bundle result = new Bundle();
        result.putString("mappings", mappedFields.getJson().toString());
        result.putString("raw_response", mappedFields.getRawResponse());
        return result;
    }

    @Override
    public void onConsumerAPIData(int requestId, APIEndpoint endpoint, ModelBase model) {
        Intent intent = mPending.get(requestId);
        // Removed before the result is built, so the check in stopWhenIdle below counts this
        // request as done.
        mPending.remove(requestId);
        Bundle result = onFieldsMapped(intent, (FillrMappedFields) model);
        // The receiver is optional. Without one the mapping still runs, including whatever a
        // subclass does in onFieldsMapped.
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        if (receiver != null) {
            receiver.send(Activity.RESULT_OK, result);
        }
        stopWhenIdle();
    }

    @Override
    public void onConsumerAPIError(int requestId, APIEndpoint endpoint, ConsumerClientException e) {
        mPending.remove(requestId);
        ErrorReportHandler.reportException(e);
        stopWhenIdle();
    }

    private void stopWhenIdle() {
        if (mPending.size() == 0) {
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null: the service can only be started, not bound.
        return null;
    }
}
