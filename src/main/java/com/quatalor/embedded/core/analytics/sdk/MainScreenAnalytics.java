/*
 * Reports main-screen choices as analytics events. sendEvent maps codes 0 to 3 to private trackers
 * and passes other codes to the superclass. Each tracker fills an AnalyticsEvent with screen
 * "MAIN", a category, an action and the SDK version, then sends it through the service from
 * FillrAnalyticsServiceBuilder.build() with the inherited mContext. The PIN-modal trackers also
 * read the originatingView given at construction to decide whether to add a label.
 */
package com.quatalor.embedded.core.analytics.sdk;

import android.app.Activity;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.analytics.FillrScreenBaseAnalytics;

public class MainScreenAnalytics extends FillrScreenBaseAnalytics {

    /**
     * These codes reuse 0 and 1 from the toolbar analytics class. That causes no clash, because
     * each subclass switches only on its own codes before falling back to the base.
     */
    public final static int PinModalSkip = 1;
    public final static int PinModalCreatePin = 0;
    public final static int GoogleInfoSkip = 2;
    public final static int GoogleInfoNext = 3;

    /**
     * Stays null when the one-argument constructor is used, and the PIN-modal events then carry no
     * label.
     */
    private String originatingView;

    public MainScreenAnalytics(Activity context, String originatingView) {
        super(context);
        this.originatingView = originatingView;
    }
    public MainScreenAnalytics(Activity context) {
        super(context);
    }

    @Override
    public void sendEvent(int event) {
        // The case order does not matter because the codes are distinct. Values outside 0 to 3 go
        // to the base class.
        switch (event) {
            case PinModalSkip:
                trackPinModalSkip();
                break;
            case PinModalCreatePin:
                trackPinModalCreatePin();
                break;
            case GoogleInfoNext:
                trackGoogleInfoNext();
                break;
            case GoogleInfoSkip:
                trackGoogleInfoSkip();
                break;
            default:
                super.sendEvent(event);
        }
    }

    private void trackPinModalSkip() {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.setScreen("MAIN");
        analyticsEvent.setCategory("PIN_MODAL");
        analyticsEvent.setAction("Pin Modal Skip");

        // Any non-blank originating view yields the same fixed label "settings", whatever its
        // text. A null, empty or whitespace-only value such as "  " leaves the label unset.
        if (originatingView != null && !originatingView.trim().equals(""))
            analyticsEvent.setLabel("settings");

        analyticsEvent.setEmbeddedSdkVersion("5.1.7");
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, analyticsEvent);
    }

    private void trackPinModalCreatePin() {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.setScreen("MAIN");
        analyticsEvent.setCategory("PIN_MODAL");
        analyticsEvent.setAction("Pin Modal Create");

        if (originatingView != null && !originatingView.trim().equals(""))
            analyticsEvent.setLabel("settings");

        analyticsEvent.setEmbeddedSdkVersion("5.1.7");
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, analyticsEvent);
    }

    /**
     * Google-info events never get a label, even when an originating view was supplied.
     */
    private void trackGoogleInfoSkip() {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.setScreen("MAIN");
        analyticsEvent.setCategory("GOOGLE_INFO");
        analyticsEvent.setAction("Google Info Skip");
        analyticsEvent.setEmbeddedSdkVersion("5.1.7");
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, analyticsEvent);
    }

    private void trackGoogleInfoNext() {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.setScreen("MAIN");
        analyticsEvent.setCategory("GOOGLE_INFO");
        analyticsEvent.setAction("Google Info Next");
        analyticsEvent.setEmbeddedSdkVersion("5.1.7");
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, analyticsEvent);

    }
}
