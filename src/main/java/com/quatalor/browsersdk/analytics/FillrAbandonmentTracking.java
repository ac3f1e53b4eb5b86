/*
 * Forwards form-abandonment reports from page JavaScript to analytics. After each page load, if
 * the feature toggle is on, onPageFinished injects the Abandonment.js asset into the web view. The
 * inner bridge class takes JSON text through its report method, parses it and passes it to
 * sendReport. sendReport checks the toggle again, builds an event from the manager and copies the
 * report's keys onto it before sending.
 */
package com.quatalor.browsersdk.analytics;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.analytics.eventparams.FillrAnalyticsAction;
import com.quatalor.analytics.eventparams.FillrAnalyticsCategory;
import com.quatalor.analytics.eventparams.FillrAnalyticsScreen;
import com.quatalor.browsersdk.EmbeddedBrowser;
import com.quatalor.browsersdk.model.FillrWebView;
import com.quatalor.browsersdk.utilities.FillrUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FillrAbandonmentTracking {
    private FillrAnalyticsManager mFillrAnalyticsManager;
    private EmbeddedBrowser mEmbeddedBrowser;

    private final String LOGTAG = "FillrSDK";
    /**
     * Public name constant for the JavaScript bridge; nothing in this class reads it.
     */
    public static final String jniName = "fillrAbandonmentJNI";

    public FillrAbandonmentTracking(FillrAnalyticsManager analyticsManager, EmbeddedBrowser embeddedBrowser) {
        mFillrAnalyticsManager = analyticsManager;
        mEmbeddedBrowser = embeddedBrowser;
    }

    /**
     * Runs on every page finish, so the script is injected again on each load. view is only used
     * when tracking is on, and then it must be non-null.
     */
    public void onPageFinished(Context context, FillrWebView view) {
        // When the manager is null or the toggle is off, nothing is injected and view is not used.
        if (mFillrAnalyticsManager != null && mFillrAnalyticsManager.abandonmentTrackingEnabled()) {
            String abandonmentJS = FillrUtils.getFileFromAssets(context, "Abandonment.js");
            view.loadJavascript(abandonmentJS);
        }
    }

    /**
     * Send an abandonment report collected from the Javascript to analytics
     * @param jsonReport - the report to send as JSON
     */
    boolean sendReport(JSONObject jsonReport) {
        // The toggle is checked again at send time, so reports that arrive after tracking is
        // turned off are dropped and false is returned.
        if (mFillrAnalyticsManager != null && mFillrAnalyticsManager.abandonmentTrackingEnabled()) {
            // createEvent already adds the dev key and device info, so only the
            // abandonment-specific fields are set here.
            AnalyticsEvent event = mFillrAnalyticsManager.createEvent();

            event.setType("abandonment");
            event.setScreen(FillrAnalyticsScreen.WEBVIEW);
            event.setCategory(FillrAnalyticsCategory.ABANDONMENT);
            event.setAction(FillrAnalyticsAction.ABANDONMENT_REPORT);

            // If mapping throws, the partly filled event is discarded, the error is logged, and
            // false is returned without sending anything.
            try {
                mapReportToEvent(event, jsonReport);
                mFillrAnalyticsManager.sendEvent(event);
                return true;
            } catch (JSONException e) {
                Log.e(LOGTAG, e.getMessage());
            }
        }
        return false;
    }

    /**
     * Copies each known key onto the event only when it is present and not JSON null, so missing
     * keys leave event defaults unchanged. For example, {"timeOnPage": null, "total": 5} sets only
     * the total fields count to 5. A value that org.json cannot coerce, such as "abc" for an int
     * key, throws JSONException and stops the whole mapping.
     */
    private void mapReportToEvent(AnalyticsEvent event, JSONObject jsonReport) throws JSONException {
        // Unlike the other keys, "type" is checked only for presence, not for JSON null.
        if (jsonReport.has("type")) {
            event.setExitAction(jsonReport.getString("type"));
        }

        if (jsonReport.has("timeOnPage") && jsonReport.get("timeOnPage") != JSONObject.NULL) {
            event.setTimeOnPage(jsonReport.getInt("timeOnPage"));
        }

        if (jsonReport.has("version") && jsonReport.get("version") != JSONObject.NULL) {
            event.setAbandonmentClientVersion(jsonReport.getString("version"));
        }

        if (jsonReport.has("domain") && jsonReport.get("domain") != JSONObject.NULL) {
            event.setDomain(jsonReport.getString("domain"));
        }

        if (jsonReport.has("path") && jsonReport.get("path") != JSONObject.NULL) {
            event.setPath(jsonReport.getString("path"));
        }

        if (jsonReport.has("href") && jsonReport.get("href") != JSONObject.NULL) {
            event.setHref(jsonReport.getString("href"));
        }

        if (jsonReport.has("autofillUsed") && jsonReport.get("autofillUsed") != JSONObject.NULL) {
            event.setAutofillUsed(jsonReport.getBoolean("autofillUsed"));
        }

        if (jsonReport.has("total") && jsonReport.get("total") != JSONObject.NULL) {
            event.setTotalFieldsCount(jsonReport.getInt("total"));
        }

        if (jsonReport.has("autofilled") && jsonReport.get("autofilled") != JSONObject.NULL) {
            event.setAutofilledCount(jsonReport.getInt("autofilled"));
        }

        if (jsonReport.has("ignored") && jsonReport.get("ignored") != JSONObject.NULL) {
            event.setIgnoredCount(jsonReport.getInt("ignored"));
        }

        if (jsonReport.has("fill_id") && jsonReport.get("fill_id") != JSONObject.NULL) {
            event.setFillId(jsonReport.getString("fill_id"));
        }

        if (jsonReport.has("passwords") && jsonReport.get("passwords") != JSONObject.NULL) {
            event.setPasswordsCount(jsonReport.getInt("passwords"));
        }

        if (jsonReport.has("cards") && jsonReport.get("cards") != JSONObject.NULL) {
            event.setCardsCount(jsonReport.getInt("cards"));
        }

        if (jsonReport.has("id") && jsonReport.get("id") != JSONObject.NULL) {
            event.setAbandonmentId(jsonReport.getString("id"));
        }

        if (jsonReport.has("changedCount") && jsonReport.get("changedCount") != JSONObject.NULL) {
            event.setChangedCount(jsonReport.getInt("changedCount"));
        }

        // The report keys changedAfterFill and changedBeforeFill feed the autofill-named setters.
        if (jsonReport.has("changedAfterFill") && jsonReport.get("changedAfterFill") != JSONObject.NULL) {
            event.setChangedAfterAutofill(jsonReport.getInt("changedAfterFill"));
        }

        if (jsonReport.has("changedBeforeFill") && jsonReport.get("changedBeforeFill") != JSONObject.NULL) {
            event.setChangedBeforeAutofill(jsonReport.getInt("changedBeforeFill"));
        }
    }

    /**
     * @hide
     */
    public class FillrAbandonmentJNI {

        /**
         * Receive an abandonment report from JS
         * @param data the report from JS as JSON
         */
        @JavascriptInterface
        public void report(String data) {
            try {
                // Text that is not a valid JSON object is logged at debug level and dropped; the
                // boolean returned by sendReport is ignored.
                JSONObject jsonReport = new JSONObject(data);
                sendReport(jsonReport);
            } catch (JSONException e) {
                Log.d(LOGTAG, "Could not parse abandonment report from JNI");
            }
        }
    }

}
