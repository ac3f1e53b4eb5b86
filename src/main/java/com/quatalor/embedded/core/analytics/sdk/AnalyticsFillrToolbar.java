/*
 * Turns integer event codes for an autofill on/off switch into analytics events. sendEvent handles
 * codes 0 and 1 itself and passes every other code to the superclass. Each handled code builds an
 * AnalyticsEvent with a fixed screen, category and SDK version plus an on or off action. It then
 * sends the event through the service from FillrAnalyticsServiceBuilder.build(), using the
 * inherited mContext.
 */
package com.quatalor.embedded.core.analytics.sdk;

import android.app.Activity;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.analytics.eventparams.FillrAnalyticsAction;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.analytics.FillrScreenBaseAnalytics;

public class AnalyticsFillrToolbar extends FillrScreenBaseAnalytics {

    public final static int FILLR_TOOLBAR_ON = 0;
    public final static int FILLR_TOOLBAR_OFF = 1;

    public AnalyticsFillrToolbar(Activity context){
        super(context);
    }

    @Override
    public void sendEvent(int event) {
        // Only 0 and 1 are handled here. Any other value, such as 2, falls to the base handler, so
        // a new base code equal to 0 or 1 would be shadowed.
        switch(event){
            case FILLR_TOOLBAR_ON:
                trackFillrToolbarOn();
                break;
            case FILLR_TOOLBAR_OFF:
                trackFillrToolbarOff();
                break;
            default:
                super.sendEvent(event);
        }
    }

    private void trackFillrToolbarOn(){

        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.setScreen("Settings Screen");
        analyticsEvent.setCategory("AUTOFILL_SWITCH");
        analyticsEvent.setAction(FillrAnalyticsAction.FILLR_TURNED_ON);
        analyticsEvent.setEmbeddedSdkVersion("5.1.7");
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, analyticsEvent);

    }
    /**
     * Differs from the on-tracker only in its action constant, so a screen, category or version
     * change must be made in both.
     */
    private void trackFillrToolbarOff(){
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.setScreen("Settings Screen");
        analyticsEvent.setCategory("AUTOFILL_SWITCH");
        analyticsEvent.setAction(FillrAnalyticsAction.FILLR_TURNED_OFF);
        analyticsEvent.setEmbeddedSdkVersion("5.1.7");
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, analyticsEvent);

    }
}
