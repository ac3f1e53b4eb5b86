/*
 * Turns a fill-result JSON report into one analytics event per entry in its "fields" array. Each
 * event shares the report's top-level fill_id and widget_version. It is labelled with the field's
 * "param" and given an action that depends on how that field was filled.
 */
package com.quatalor.browsersdk.analytics;

import android.util.Log;

import com.quatalor.analytics.AnalyticsEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FillrFillResults {

    private final FillrAnalyticsManager mAnalyticsManager;
    private static final String LOGTAG = "FillrSDK";

    public FillrFillResults(FillrAnalyticsManager analyticsManager) {
        this.mAnalyticsManager = analyticsManager;
    }

    public void sendReport(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray fieldsArray = jsonObject.getJSONArray("fields");
            for (int i = 0; i < fieldsArray.length(); i++) {
                JSONObject field = fieldsArray.getJSONObject(i);
                // optString yields an empty string when the key is missing, so events still get a
                // fill id and widget version.
                String fillId = jsonObject.optString("fill_id");
                String widgetVersion = jsonObject.optString("widget_version");
                createEvent(field, fillId, widgetVersion);
            }
        }
        catch (JSONException e) {
            // A missing "fields" array or a non-object entry stops the loop; events already built
            // for earlier fields have been sent.
            Log.d(LOGTAG, "Could not parse Filled Result");
        }
    }

    private boolean createEvent(JSONObject field, String fillId, String widgetVersion) {
        if (mAnalyticsManager == null) {
            Log.e(LOGTAG, "Analytics Manager is null in FillrFillrResults");
            return false;
        }

        AnalyticsEvent fillResult = mAnalyticsManager.createEvent();
        fillResult.setCategory("Field Fill Result");
        fillResult.setFillId(fillId);
        // A field without pop_id gets the value "0".
        fillResult.setValue(String.valueOf(field.optInt("pop_id", 0)));

        String action = null;
        // A present successfully_filled flag decides the action on its own: true gives
        // "Successful", and false or a non-boolean gives "Error". Only when the flag is absent is
        // mapped_but_no_value checked.
        if (field.has("successfully_filled")) {
            if (field.optBoolean("successfully_filled")) {
                action = "Successful";
            }
            else if (!field.optBoolean("successfully_filled")){
                action = "Error";
            }
        }
        else if (field.optBoolean("mapped_but_no_value")) {
            action = "Mapped But No Value";
        }

        // Fields matching no case produce no event. For example, {"param":"email"} with neither
        // flag is skipped.
        if (action == null) {
            return false;
        }

        fillResult.setLabel(field.optString("param"));
        fillResult.setAction(action);
        fillResult.setWidgetVersion(widgetVersion);

        mAnalyticsManager.sendEvent(fillResult);
        return true;
    }

}
