/*
 * Exposes callbacks to page JavaScript and forwards each one unchanged to a FillrBasePrompt, so
 * any prompt subclass can share this one bridge. These methods run on the WebView's bridge thread,
 * not the UI thread, so the prompt must move UI work itself.
 */
package com.quatalor.browsersdk.model;

import android.webkit.JavascriptInterface;

public class JSNativeInterface {

    private FillrBasePrompt mPrompt;

    public JSNativeInterface(FillrBasePrompt prompt)
    {
        mPrompt = prompt;
    }

    @JavascriptInterface
    public void setFields(String arg)
    {
        mPrompt.fillrJNISetFields(arg);
    }

    @JavascriptInterface
    public void setFillResult(String arg)
    {
        mPrompt.fillrJNISetFillResult(arg);
    }

    @JavascriptInterface
    public void setValues(String value, String tags)
    {
        mPrompt.fillrJNISetValues(value, tags);
    }

    @JavascriptInterface
    public void checkFields(String arg)
    {
        mPrompt.fillrJNICheckFields(arg);
    }

    @JavascriptInterface
    public void fieldFocussed(String arg)
    {
        mPrompt.fillrJNIFieldFocused(arg);
    }

    @JavascriptInterface
    public void fieldBlurred(String arg)
    {
        mPrompt.fillrJNIFieldBlurred(arg);
    }

    @JavascriptInterface
    public void setWidgetVersion(String arg)
    {
        mPrompt.fillrJNISetWidgetVersion(arg);
    }

    @JavascriptInterface
    public void formMutation(String arg)
    {
        mPrompt.fillrJNIFormMutation(arg);
    }

    @JavascriptInterface
    public void pageEvent(final String eventName, final String data, final String path, final String correlationId)
    {
        // Also passes this bridge instance; path arrives as the prompt's baseUrl argument and
        // correlationId as transactionId.
        mPrompt.fillrJNIPageEvent(eventName, data, path, correlationId, this);
    }
}
