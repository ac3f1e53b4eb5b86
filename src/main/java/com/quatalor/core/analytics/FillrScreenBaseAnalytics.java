package com.quatalor.core.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Base of the screen analytics classes: a subclass turns its event codes into analytics events and
 * passes the codes it does not handle here.
 */
public class FillrScreenBaseAnalytics {

    protected Context mContext;

    public FillrScreenBaseAnalytics(Context context) {
        mContext = context;
    }

    public void sendEvent(int event) {
        Log.e(getClass().getSimpleName(), "Error - no analytics event for code " + event);
    }
}
