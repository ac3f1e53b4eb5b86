/*
 * Builds analytics events and sends them through the shared analytics service. createEvent stamps
 * every event with the dev key, whether the core package is installed, whether the PIN modal was
 * shown, and the SDK version. trackEvent routes fill results to FillrFillResults, which calls back
 * into createEvent and sendEvent. Every other event type is filled from its enum's screen,
 * category and action. The service is looked up only in the constructor.
 */
package com.quatalor.browsersdk.analytics;

import android.content.Context;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.analytics.FillrAnalyticsService;
import com.quatalor.analytics.metrics.FillrAPI;
import com.quatalor.browsersdk.FeatureToggleManagerImp;
import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.FillrAuthenticationStore;
import com.quatalor.browsersdk.utilities.FillrUtils;

public class FillrAnalyticsManager {

    private String mFillrDevKey = null;
    private FillrAnalyticsService mAnalyticsService = null;

    private Context mContext = null;

    public FillrAnalyticsManager(Context context, String fillrDevKey) {
        mContext = context;
        mFillrDevKey = fillrDevKey;

        Fillr fillr = Fillr.getInstance();
        // If no Fillr instance exists at construction, mAnalyticsService stays null for the
        // lifetime of this manager.
        if (fillr != null)
            mAnalyticsService = FillrAnalyticsService.getInstance(mFillrDevKey, fillr.getIntentBuilder().getFillrCorePackageName());
    }

    public String getClientID() {
        return FillrAPI.getInstance(mContext, mFillrDevKey).getDistinctId();
    }

    public void sendEvent(AnalyticsEvent event) {
        mAnalyticsService.sendEvent(mContext, event);
    }

    public void trackEvent(FillrAnalyticsEvents trackingEvent, String ... params) {
        // Passes -1 as resultCode when the caller has none.
        trackEvent(trackingEvent, -1, params);
    }

    public void trackEvent(FillrAnalyticsEvents trackingEvent, int resultCode, String ... params) {
        switch (trackingEvent) {
            // Only the first string param is used, and it must be the fill-result JSON; with no
            // params, nothing is sent.
            case FillrFillResult:
                sendFillResult(params);
                break;
            default:
                dispatchTrackedEvent(trackingEvent);
                break;
        }
    }

    public AnalyticsEvent createEvent() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setDevKey(mFillrDevKey);

        additionalInfo(event);

        return event;
    }

    public boolean abandonmentTrackingEnabled() {
        return FeatureToggleManagerImp.getInstance().isAbandonmentTrackingEnabled();
    }

    private void dispatchTrackedEvent(FillrAnalyticsEvents trackingEvent) {
        AnalyticsEvent event = createEvent();

        event.setScreen(trackingEvent.getScreen());
        event.setCategory(trackingEvent.getCategory());
        event.setAction(trackingEvent.getAction());

        mAnalyticsService.sendEvent(mContext, event);
    }

    private void additionalInfo(AnalyticsEvent event) {
        // Booleans are stored as the strings "true" or "false".
        event.setFillrInstalled(Boolean.toString(FillrUtils.isPackageInstalled("com.quatalor", mContext)));
        event.setPinModalShown(Boolean.toString(FillrAuthenticationStore.isPinModalShown(mContext)));
        event.setBrowserSdkVersion("3.8.5");
    }

    public void timeEvent(String eventName) {
        mAnalyticsService.timeEvent(mContext, eventName);
    }

    private void sendFillResult(String[] params) {
        if(params != null && params.length > 0) {
            new FillrFillResults(this).sendReport(params[0]);
        }
    }

}
