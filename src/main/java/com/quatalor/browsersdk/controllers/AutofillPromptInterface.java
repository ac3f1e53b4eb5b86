/*
 * Callbacks a prompt receives as web views are tracked, JS interfaces injected, pages finish, URLs
 * change and fields gain focus, plus setters for its enabled state and visibility and per-WebView
 * lookups of the last URL and click.
 */
package com.quatalor.browsersdk.controllers;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.model.FillrWebView;

/**
 * What Fillr asks of the prompt it was initialised with (toolbar or in-field).
 */
public interface AutofillPromptInterface {

    void onTrackWebView(FillrWebView fillrWebView);

    void onInjectJSInterface(FillrWebView fillrWebView);

    void onPageFinished(FillrWebView fillrWebView);

    void onUrlChanged(String url);

    void onFieldFocused();

    void setEnabled(boolean enabledFlag, boolean sdkAutofillBtnEnabledFlag);

    void setVisibility(Fillr.ToolbarViewVisibility visibility);

    Fillr.FillrAutofillPromptMode getMode();

    void handlePageEventForView(WebView webView, WebResourceResponse response);

    String getLastUrlForWebview(WebView webView);

    String getLastClickForWebview(WebView webView);
}
