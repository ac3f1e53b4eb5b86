package com.quatalor.browsersdk;

import android.content.Context;
import android.util.Log;

import com.quatalor.analytics.metrics.FillrAPI;
import com.quatalor.core.R;
import com.quatalor.featuretoggle.DefaultUnleash;
import com.quatalor.featuretoggle.UnleashContext;
import com.quatalor.featuretoggle.UnleashContextProvider;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The SDK's feature toggles, answered by the toggles fetched from the toggle server for the
 * SDK's context: this install as user, this process as session, the dev key of the
 * fillr_sdk_dev_key resource, the page URL the browser last reported and the device's address.
 */
public class FeatureToggleManagerImp implements UnleashContextProvider {
    static final String ABANDONMENT_TRACKING = "abandonment-tracking";
    static final String ANDROID_NATIVE_AUTOFILL = "android-native-autofill";
    private static final long REFRESH_INTERVAL_SECONDS = 15 * 60;
    private static final String LOGTAG = "FillrSDK";

    private static FeatureToggleManagerImp sInstance;

    private final DefaultUnleash mUnleash = new DefaultUnleash(this);
    private final String mSessionId = UUID.randomUUID().toString();
    private volatile Context mContext;
    private volatile String mUrl;

    public static synchronized FeatureToggleManagerImp getInstance() {
        if (sInstance == null) {
            sInstance = new FeatureToggleManagerImp();
        }
        return sInstance;
    }

    /**
     * Starts fetching the toggles in the background: now, then every 15 minutes.
     */
    public void start(Context context) {
        mContext = context.getApplicationContext();
        mUnleash.start(mContext, REFRESH_INTERVAL_SECONDS);
    }

    /**
     * Fetches the toggles now, on the calling thread.
     */
    public void refreshToggles(Context context) {
        mContext = context.getApplicationContext();
        mUnleash.refreshToggles(mContext);
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * Off until the toggle server turns it on.
     */
    public boolean isAbandonmentTrackingEnabled() {
        return mUnleash.isEnabled(ABANDONMENT_TRACKING, false);
    }

    /**
     * On unless the toggle server turns it off, so that an autofill service started in a new
     * process answers before its first fetch.
     */
    public boolean isAndroidNativeAutofillEnabled() {
        return mUnleash.isEnabled(ANDROID_NATIVE_AUTOFILL, true);
    }

    @Override
    public UnleashContext getContext() {
        Context context = mContext;
        String userId = null;
        Map<String, String> properties = new HashMap<>();
        if (context != null) {
            String devKey = context.getString(R.string.fillr_sdk_dev_key);
            properties.put("devkey", devKey);
            userId = FillrAPI.getInstance(context, devKey).getDistinctId();
        }
        if (mUrl != null) {
            properties.put("url", mUrl);
        }
        return new UnleashContext(userId, mSessionId, deviceAddress(), properties);
    }

    /**
     * The first IPv4 address of the device that is not the loopback one; the loopback one when
     * there is none.
     */
    private static String deviceAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Log.e(LOGTAG, "Could not read the device's address: " + e.getMessage());
        }
        return InetAddress.getLoopbackAddress().getHostAddress();
    }
}
