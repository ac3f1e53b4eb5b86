/*
 * Sends one registration request per start command, built from the stored sign-up data and the
 * intent's referrer and dev key. The service stops itself once the count of requests awaiting an
 * answer is back at zero. With no stored sign-up data the command sends nothing, and the service
 * stops at once.
 */
package com.quatalor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.apiclientv2.APIEndpoint;
import com.quatalor.core.apiclientv2.ConsumerAPIClientImp;
import com.quatalor.core.apiclientv2.ConsumerAPIClientListener;
import com.quatalor.core.apiclientv2.ConsumerClientException;
import com.quatalor.core.apiclientv2.Repository;
import com.quatalor.core.model.ModelBase;
import com.quatalor.core.utilities.AppPreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the user with the vendor's server: the sign-up data FillrSignUpFragment stored
 * ("email|first name|last name") with the browser's referrer (com.quatalor.browser_ref) and dev
 * key (com.quatalor.browser_dev_key), when given.
 */
public class UserRegistrationService extends Service implements ConsumerAPIClientListener {

    private Repository mRepository;
    /**
     * Requests sent and not yet answered. Each send adds one, and each answer or error takes one
     * away.
     */
    private int mPending = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        mRepository = new Repository(new ConsumerAPIClientImp(this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String signUpData = new AppPreferenceStore(this).getSignedUpData();
        if (signUpData != null) {
            String[] parts = signUpData.split("\\|", -1);
            try {
                JSONObject registration = new JSONObject();
                registration.put("email", parts[0]);
                registration.put("first_name", parts.length > 1 ? parts[1] : "");
                registration.put("last_name", parts.length > 2 ? parts[2] : "");
                registration.put("referrer", intent.getStringExtra("com.quatalor.browser_ref"));
                registration.put("dev_key", intent.getStringExtra("com.quatalor.browser_dev_key"));
                registration.put("app_package", getPackageName());
                // Counted before the call, so an answer delivered during the call still finds the
                // request counted.
                mPending++;
                mRepository.registerUser("registration", startId, registration, this);
            } catch (JSONException e) {
                ErrorReportHandler.reportException(e);
            }
        }
        // Also reached after a JSONException, with nothing counted, so the service stops.
        stopWhenIdle();
        return START_NOT_STICKY;
    }

    @Override
    public void onConsumerAPIData(int requestId, APIEndpoint endpoint, ModelBase model) {
        mPending--;
        stopWhenIdle();
    }

    @Override
    public void onConsumerAPIError(int requestId, APIEndpoint endpoint, ConsumerClientException e) {
        mPending--;
        ErrorReportHandler.reportException(e);
        stopWhenIdle();
    }

    private void stopWhenIdle() {
        if (mPending == 0) {
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
