package com.quatalor.analytics.eventparams;

/**
 * The screens an analytics event can come from, each with the text the event carries.
 */
public enum FillrAnalyticsScreen {
    FILL_SCREEN("Fill Screen"),
    SDK_SIGNUP("SDK SignUp"),
    WEBVIEW("WebView"),
    NATIVE_APP("Native App"),
    ANDROID_SETTINGS("Android Settings");

    private final String mText;

    FillrAnalyticsScreen(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
