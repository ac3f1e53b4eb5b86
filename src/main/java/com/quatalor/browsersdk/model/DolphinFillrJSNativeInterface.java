package com.quatalor.browsersdk.model;

/**
 * The calls a browser's own JS bridge forwards to the SDK.
 */
public interface DolphinFillrJSNativeInterface {

    void setFields(String fields);

    void setValues(String page, String isform);

    void fieldFocused(String webviewRef);

    void setImpl(DolphinFillrJSNativeInterface impl);
}
