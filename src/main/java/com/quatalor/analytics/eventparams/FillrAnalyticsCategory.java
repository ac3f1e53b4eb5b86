package com.quatalor.analytics.eventparams;

/**
 * The categories of analytics events, each with the text the event carries.
 */
public enum FillrAnalyticsCategory {
    FILL("FILL"),
    ABANDONMENT("Abandonment"),
    INFIELD_CHIP("Infield Chip"),
    INAPP_SAVE("In-App Save"),
    OS_SETTINGS("OS Settings"),
    TOOLBAR("Toolbar"),
    INFIELD_BUTTON("Infield Button");

    private final String mText;

    FillrAnalyticsCategory(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
