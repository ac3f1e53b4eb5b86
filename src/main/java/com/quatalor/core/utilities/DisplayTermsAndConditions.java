/*
 * Hosts a WebView inside a layout the caller supplies and drives a progress bar from the page's
 * load progress. A URL taken from an Intent's data is loaded only after a custom prefix is
 * rewritten to "http" and the result passes a check for http or https on one allowed host. Link
 * navigation inside the view is confined to that host. Any URL starting with "fillr" ends the view
 * through the listener's onClose.
 */
package com.quatalor.core.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.R;

public class DisplayTermsAndConditions {

    private WebView mWebView;
    private DisplayTermsAndConditionsListener listener;
    private Context mContext;

    /**
     * Called when the page navigates to a URL starting with "fillr".
     */
    public interface DisplayTermsAndConditionsListener {
        public void onClose();
    }

    /**
     * rootView must contain views with the ids webViewProgress and f_webview; this constructor
     * loads nothing.
     */
    public DisplayTermsAndConditions(Context context, View rootView, DisplayTermsAndConditionsListener listener) {
        final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.webViewProgress);
        progressBar.setMax(100);
        mWebView = (WebView) rootView.findViewById(R.id.f_webview);
        mWebView.setWebViewClient(new FillrWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        this.listener = listener;
        mContext = context;
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hidden at 100 and shown again when a later load reports lower progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    progressBar.setProgress(newProgress);
                }
            }
        });
    }

    /**
     * Runs the basic setup, then loads the intent's URL only if it passes the checks in
     * getIntentUrl.
     */
    public DisplayTermsAndConditions(Context context, View rootView, DisplayTermsAndConditionsListener listener, Intent intent) {
        this(context, rootView, listener);

        String url = getIntentUrl(intent);
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    public void loadURL(Intent intent) {
        String url = getIntentUrl(intent);
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * Loads the string with only a null check; the host check covers intent URLs and later link
     * navigation, not this call.
     */
    public void loadURL(String url) {

        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    private String getIntentUrl(Intent intent) {
        String url = null;
        if (intent != null) {
            Uri intentUrl = intent.getData();
            if (intentUrl != null) {
                url = intentUrl.toString();
                if(url!=null) url = url.replace("fillrwebcom.fillr.core","http");
                if (url != null && !isTermsHostUrl(url)) {
                    url = null;
                }
            }
        }
        return url;
    }

    private static boolean isTermsHostUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && "www.vendor.example".equalsIgnoreCase(uri.getHost());
    }

    private class FillrWebViewClient extends WebViewClient {
        /**
         * Returning true cancels the load in this WebView and false lets it proceed. Only links to
         * the exact allowed host return false, and this host comparison is case-sensitive.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            try {
                if (url != null) {
                    // Checked before the host is parsed, so a "fillr" link closes the view instead
                    // of navigating.
                    if (url.startsWith("fillr")) {
                        listener.onClose();
                        return true;
                    }

                    Uri uri = Uri.parse(url);
                    String domain = uri.getHost();

                    // A URL with no host makes getHost return null. The equals call then throws,
                    // and the catch below reports it and blocks the load.
                    if (domain.equals("www.vendor.example")) {
                        return false;
                    }

                    return true;
                }
                return true;
            } catch (NullPointerException npe) {
                ErrorReportHandler.reportException(npe);
                npe.printStackTrace();
            }
            return true;
        }
    }
}
