/*
 * Binds each browser-SDK event to the fixed screen, category and action it is reported with; the
 * triple is set in the constant's declaration and only read through the getters. All five events
 * report the WEBVIEW screen and differ by category and action, grouped as fill, in-field button
 * and toolbar.
 */
package com.quatalor.browsersdk.analytics;

import com.quatalor.analytics.eventparams.FillrAnalyticsAction;
import com.quatalor.analytics.eventparams.FillrAnalyticsCategory;
import com.quatalor.analytics.eventparams.FillrAnalyticsScreen;

/**
 * The browser SDK's events for FillrAnalyticsManager.trackEvent, each with the screen, category
 * and action it is sent with.
 */
public enum FillrAnalyticsEvents {
    /**
     * Adding an event means one more constant with its triple; the getters need no change.
     */
    FillrFillResult(FillrAnalyticsScreen.WEBVIEW, FillrAnalyticsCategory.FILL, FillrAnalyticsAction.FILL_RESULT),
    FillrInFieldButtonShown(FillrAnalyticsScreen.WEBVIEW, FillrAnalyticsCategory.INFIELD_BUTTON, FillrAnalyticsAction.INFIELD_BUTTON_SHOWN),
    FillrInFieldButtonTapped(FillrAnalyticsScreen.WEBVIEW, FillrAnalyticsCategory.INFIELD_BUTTON, FillrAnalyticsAction.INFIELD_BUTTON_TAPPED),
    FillrToolbarEnabled(FillrAnalyticsScreen.WEBVIEW, FillrAnalyticsCategory.TOOLBAR, FillrAnalyticsAction.TOOLBAR_ENABLED),
    FillrToolbarDisabled(FillrAnalyticsScreen.WEBVIEW, FillrAnalyticsCategory.TOOLBAR, FillrAnalyticsAction.TOOLBAR_DISABLED);

    /**
     * Final and set only by the constructor, so an event's triple cannot change at run time.
     */
    private final FillrAnalyticsScreen mScreen;
    private final FillrAnalyticsCategory mCategory;
    private final FillrAnalyticsAction mAction;

    FillrAnalyticsEvents(FillrAnalyticsScreen screen, FillrAnalyticsCategory category, FillrAnalyticsAction action) {
        mScreen = screen;
        mCategory = category;
        mAction = action;
    }

    public FillrAnalyticsScreen getScreen() {
        return mScreen;
    }

    public FillrAnalyticsCategory getCategory() {
        return mCategory;
    }

    public FillrAnalyticsAction getAction() {
        return mAction;
    }
}
