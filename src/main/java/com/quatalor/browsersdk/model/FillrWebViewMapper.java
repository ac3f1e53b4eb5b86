package com.quatalor.browsersdk.model;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Gives each tracked web view a UUID the page scripts carry in their messages, and finds the web
 * view again from it. Web views are held weakly.
 */
public class FillrWebViewMapper {

    private final Map<String, WeakReference<FillrWebView>> mWebViews = new HashMap<>();

    /**
     * The web view's reference, made on its first use.
     */
    public synchronized String getWebviewReference(FillrWebView fillrWebView) {
        for (Map.Entry<String, WeakReference<FillrWebView>> entry : mWebViews.entrySet()) {
            if (entry.getValue().get() == fillrWebView) {
                return entry.getKey();
            }
        }
        String reference = UUID.randomUUID().toString();
        mWebViews.put(reference, new WeakReference<>(fillrWebView));
        return reference;
    }

    public synchronized FillrWebView getWebViewForId(String reference) {
        WeakReference<FillrWebView> webView = mWebViews.get(reference);
        return webView != null ? webView.get() : null;
    }

    public FillrWebView getByUUID(UUID uuid) {
        return getWebViewForId(uuid.toString());
    }
}
