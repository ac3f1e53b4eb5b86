package com.quatalor.browsersdk.model;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

/**
 * The host's WebView as the SDK sees it: scripts are run in it on the main thread, the JS
 * interfaces are registered on it, and it carries the view id the page scripts tag events with.
 */
public class FillrWebView {

    public static final String JS_INTERFACE_NAME = "fillrJNI";

    private final WebView mWebView;
    private final FillrWidget[] mWidgets;
    private String mViewId;
    private boolean mWidgetInjected = false;

    /**
     * widgets: those whose injection interface the page's injection check calls.
     */
    public FillrWebView(WebView webView, FillrWidget... widgets) {
        mWebView = webView;
        mWidgets = widgets;
    }

    public void loadJavascript(final String javascript) {
        if (javascript == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mWebView.evaluateJavascript(javascript, null);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mWebView.evaluateJavascript(javascript, null);
                }
            });
        }
    }

    public void setViewId(String viewId) {
        mViewId = viewId;
    }

    public String getViewId() {
        return mViewId;
    }

    public void setJSInterface(Object jsInterface) {
        mWebView.addJavascriptInterface(jsInterface, JS_INTERFACE_NAME);
    }

    /**
     * Turns JavaScript on and registers each widget's injection interface under the name its
     * injection check calls.
     */
    public void setFillrJSClient() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        for (FillrWidget widget : mWidgets) {
            mWebView.addJavascriptInterface(widget.new WidgetInjectionInterface(this), widget.getWidgetInjectionJNI());
        }
    }

    public Object getWebView() {
        return mWebView;
    }

    public void setWidgetInjected() {
        mWidgetInjected = true;
    }

    public boolean isWidgetInjected() {
        return mWidgetInjected;
    }
}
