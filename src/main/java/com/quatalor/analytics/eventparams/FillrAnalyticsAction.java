package com.quatalor.analytics.eventparams;

/**
 * The actions of analytics events, each with the text the event carries. The action text is also
 * the event name FillrAPI tracks.
 */
public enum FillrAnalyticsAction {
    FILLR_TURNED_ON("Fillr Turned On"),
    FILLR_TURNED_OFF("Fillr Turned Off"),
    WEB_FORM_FILLED("Web Form Filled"),
    ABANDONMENT_REPORT("Abandonment Report"),
    INFIELD_SHOWN("Infield Shown"),
    INAPP_SAVE_CONFIRMED("In-App Save Confirmed"),
    INAPP_SAVE_CANCELED("In-App Save Canceled"),
    ANDROID_SETTINGS_ENABLE("Android Settings Enable"),
    ANDROID_SETTINGS_DISABLE("Android Settings Disable"),
    FILL_RESULT("Fill Result"),
    INFIELD_BUTTON_SHOWN("Infield Button Shown"),
    INFIELD_BUTTON_TAPPED("Infield Button Tapped"),
    TOOLBAR_ENABLED("Toolbar Enabled"),
    TOOLBAR_DISABLED("Toolbar Disabled");

    private final String mText;

    FillrAnalyticsAction(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
