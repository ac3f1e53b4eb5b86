/*
 * Builds the explicit Intent that opens the profile data flow, either in an installed native app
 * package or in an embedded activity inside the host app. buildIntent and getFillrCorePackageName
 * both rely on shouldLoadFillrNativeApps, so the chosen package and activity class agree. Every
 * intent carries the developer key, secret, host package, SDK version and a JSON summary. Call
 * setAnalyticsManager first if that summary should include the analytics client id.
 */
package com.quatalor.browsersdk.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.quatalor.browsersdk.EmbeddedBrowser;
import com.quatalor.browsersdk.analytics.FillrAnalyticsManager;
import com.quatalor.browsersdk.utilities.FillrUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FillrIntentBuilder {

    private static final String EXTRA_KEY_DEV_KEY = "com.quatalor.devkey";
    private static final String EXTRA_KEY_FIELDS = "com.quatalor.jsonfields";
    private static final String EXTRA_KEY_SECRET_KEY = "com.quatalor.secretkey";
    private static final String EXTRA_KEY_SDK_PACKAGE = "com.quatalor.sdkpackage";
    private static final String EXTRA_KEY_VERSION = "com.quatalor.sdkversion";
    private static final String EXTRA_KEY_ADDITIONAL_INFO = "com.quatalor.additionalinfo";

    private static final String EXTRA_VALUE_VERSION = "3.8.5";

    private String mSecret;
    private String mDevKey;
    private Context mContext;
    private String mPackageName;
    private EmbeddedBrowser mEmbeddedBrowser;
    private FillrAnalyticsManager mAnalyticsManager;

    /**
     * Keeps the application context rather than the one passed in. The embedded browser looked up
     * from the developer key later decides whether native apps may be used.
     */
    public FillrIntentBuilder(Context context, String devKey, String secret) {
        mContext = context.getApplicationContext();
        if (mContext != null) {
            mPackageName = mContext.getPackageName();
        }
        mDevKey = devKey;
        mSecret = secret;
        mEmbeddedBrowser = EmbeddedBrowser.getEmbeddedBrowser(devKey);
    }


    public void setAnalyticsManager(FillrAnalyticsManager analyticsManager) {
        mAnalyticsManager = analyticsManager;
    }

        /**
         * Example: with a native package installed and an embedded browser that is not excluded,
         * the intent targets that package's approval activity; otherwise it targets the embedded
         * main activity in the host package.
         */
        public Intent buildIntent(String jsonFields) {
        Intent intent = new Intent();
        String className;
        String packageName;

        packageName=getFillrCorePackageName();

        if (shouldLoadFillrNativeApps()) {
            className = "com.quatalor.browsersdk.activities.FillrBSDKProfileDataApproveActivity";
        } else {
            className = "com.quatalor.embedded.browsersdk.activity.FESDKMainActivity";
        }

        intent.setComponent(new ComponentName(packageName, className));

        intent.putExtra(EXTRA_KEY_FIELDS, jsonFields);

        setIntentExtras(intent);

        return intent;
    }

    /**
     * True only when the base package is absent and the longer-named one is installed, so the base
     * package wins when both exist.
     */
    private boolean isFillrDolphinNativeAppAvailable() {
        return !FillrUtils.isPackageInstalled("com.quatalor", mContext) && FillrUtils.isPackageInstalled("com.quatalor.dolphin", mContext);
    }

    private boolean shouldLoadFillrNativeApps() {
        //For Ebates and/or Klarna apps, always load the embedded browser ui.
        return isAnyFillrAppInstalled() && mEmbeddedBrowser != EmbeddedBrowser.EBATES && mEmbeddedBrowser != EmbeddedBrowser.KLARNA;
    }

    public boolean isAnyFillrAppInstalled() {
        final boolean isFillrDolphinAppAvailable = FillrUtils.isPackageInstalled("com.quatalor.dolphin", mContext);
        final boolean isFillrAppAvailable = FillrUtils.isPackageInstalled("com.quatalor", mContext);

        return isFillrDolphinAppAvailable || isFillrAppAvailable;
    }

    /**
     * The additional info extra is left out only when building its JSON failed and returned null.
     */
    public void setIntentExtras(Intent intent) {
        intent.putExtra(EXTRA_KEY_DEV_KEY, mDevKey);
        intent.putExtra(EXTRA_KEY_SECRET_KEY, mSecret);
        intent.putExtra(EXTRA_KEY_SDK_PACKAGE, mPackageName);
        intent.putExtra(EXTRA_KEY_VERSION, EXTRA_VALUE_VERSION);
        String additionalInfo = getAdditionalInfo();
        if (additionalInfo != null) {
            intent.putExtra(EXTRA_KEY_ADDITIONAL_INFO, additionalInfo);
        }
    }

    public String getAdditionalInfo() {
        JSONObject json;
        String jsonString = null;
        try{
            json = new JSONObject();
            json.put("app_package", mPackageName);
            json.put("developer_key", mDevKey);
            json.put("version", EXTRA_VALUE_VERSION);
            // Stays an empty string when no analytics manager was set.
            String clientID = "";
            if(mAnalyticsManager != null){
                clientID = mAnalyticsManager.getClientID();
            }
            json.put("sdk_analytics_user_id", clientID);
            jsonString = json.toString();

        }catch (JSONException e){
            e.printStackTrace();
        }

        return jsonString;
    }

    public String getFillrCorePackageName() {
        return getFillrCorePackageName(false);
    }

    /**
     * Passing true forces the host package. Otherwise it returns the base package when that is
     * installed, the longer-named package when only that one is installed, and the host package
     * when native apps are not to be used.
     */
    public String getFillrCorePackageName(boolean skipNativeAppLoad) {
        if (!shouldLoadFillrNativeApps() || skipNativeAppLoad) {
            return mPackageName;
        }

        if(isAnyFillrAppInstalled()) {
            if(isFillrDolphinNativeAppAvailable()){
                return  "com.quatalor.dolphin";
            }else{
                return  "com.quatalor" ;
            }
        }else{
            return mPackageName;
        }


    }
}
