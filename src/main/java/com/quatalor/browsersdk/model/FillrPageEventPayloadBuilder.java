package com.quatalor.browsersdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the page event sent to the page-event endpoint: the event's full name, the page URL, the
 * time and the extra information the widget reported.
 */
public class FillrPageEventPayloadBuilder {

    private final String mUrl;
    private final FillrWidgetPageEvent mEvent;
    private JSONObject mExtraInfo;

    private FillrPageEventPayloadBuilder(String url, FillrWidgetPageEvent event) {
        mUrl = url;
        mEvent = event;
    }

    public static FillrPageEventPayloadBuilder create(String url, FillrWidgetPageEvent event) {
        return new FillrPageEventPayloadBuilder(url, event);
    }

    public FillrPageEventPayloadBuilder setExtraInfo(JSONObject extraInfo) {
        mExtraInfo = extraInfo;
        return this;
    }

    /**
     * Null when the JSON cannot be built.
     */
    public JSONObject buildJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("event", mEvent.getFullName());
            json.put("url", mUrl);
            json.put("timestamp", System.currentTimeMillis());
            if (mExtraInfo != null) {
                json.put("extra", mExtraInfo);
            }
            return json;
        } catch (JSONException e) {
            return null;
        }
    }
}
