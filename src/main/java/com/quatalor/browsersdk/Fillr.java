/*
 * Holds one shared instance that owns the SDK's collaborators. initialise builds the intent
 * builder, analytics manager, web-view mapper and both widgets. It then builds either an in-field
 * prompt or a toolbar prompt with its toolbar manager, depending on the mode, and finally
 * abandonment tracking and cart extraction. Host callbacks are passed on to the prompt and the
 * trackers. startProcess and onActivityResult share mFillTarget, which carries the page to fill
 * across the trip to the profile UI and back. Each method that reaches a collaborator needs
 * initialise to have run first, and the WebView callbacks also need trackWebView.
 */
package com.quatalor.browsersdk;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.quatalor.FillrApplication;
import com.quatalor.browsersdk.analytics.FillrAbandonmentTracking;
import com.quatalor.browsersdk.analytics.FillrAnalyticsEvents;
import com.quatalor.browsersdk.analytics.FillrAnalyticsManager;
import com.quatalor.browsersdk.model.FillrBasePrompt;
import com.quatalor.browsersdk.model.FillrBrowserProperties;
import com.quatalor.browsersdk.model.FillrCartInformationExtraction;
import com.quatalor.browsersdk.model.FillrIntentBuilder;
import com.quatalor.browsersdk.model.FillrWebView;
import com.quatalor.browsersdk.model.FillrWebViewMapper;
import com.quatalor.browsersdk.model.FillrWidget;
import com.quatalor.browsersdk.model.InFieldAutofillPrompt;
import com.quatalor.browsersdk.model.ToolbarAutofillPrompt;
import com.quatalor.core.apiclientv2.APIEndpoint;

import org.json.JSONObject;

/**
 * The SDK's entry point for a browser. The host initialises it once with its dev key, secret,
 * Activity and prompt mode, tracks its WebView, forwards page-finished and URL changes, and
 * forwards its Activity results so that the values approved in the profile UI are filled into
 * the page.
 */
public class Fillr {

    /**
     * Only stored and returned here; HEADFULL unless setFillMode is called.
     */
    public enum FillMode { HEADFULL, HEADLESS }

    /**
     * IN_FIELD gives an in-field prompt and no toolbar; any other value, null included, gives the
     * toolbar prompt.
     */
    public enum FillrAutofillPromptMode { TOOLBAR, IN_FIELD }

    public enum ToolbarViewVisibility { VISIBLE, INVISIBLE }

    /**
     * onActivityResult claims every result with this request code, so the host must not use it for
     * its own requests.
     */
    public static final int FILLR_REQUEST_CODE = 0xF111;
    /**
     * Result extras read in onActivityResult: the values and params passed as the two string
     * arguments of populateWithMappings.
     */
    public static final String EXTRA_KEY_VALUES = "com.quatalor.jsonvalues";
    public static final String EXTRA_KEY_PARAMS = "com.quatalor.jsonparams";

    /**
     * Asset file names; initialise also appends them to the widget endpoint URL to form each
     * widget's remote source.
     */
    static final String MOBILE_WIDGET_ASSET = "FillrWidget.js";
    static final String CART_SCRAPER_WIDGET_ASSET = "FillrCartScraper.js";

    private static Fillr mInstance = null;

    private Activity mParentActivity;
    private FillMode mFillMode = FillMode.HEADFULL;
    private FillrBrowserProperties mBrowserProperties;
    private FillrIntentBuilder mIntentBuilder;
    private FillrAnalyticsManager mAnalyticsManager;
    private FillrWebViewMapper mWebViewMapper;
    private FillrWidget mMobileWidget;
    private FillrWidget mCartScraperWidget;
    private FillrToolbarManager mToolbarManager;
    private FillrBasePrompt mPrompt;
    private FillrAbandonmentTracking mAbandonmentTracking;
    private FillrCartInformationExtraction mCartInformationExtraction;
    private FillrWebView mFillrWebView;
    private FillrWebView mFillTarget;
    private String mWidgetVersion;
    /**
     * The host's last setEnabled value; starts as true.
     */
    private boolean mAutofillEnabled = true;

    private Fillr() {
    }

    /**
     * The same instance for the life of the process; it is never reset, so a second initialise
     * replaces its collaborators in place.
     */
    public static Fillr getInstance() {
        if (mInstance == null) {
            mInstance = new Fillr();
        }
        return mInstance;
    }

    /**
     * Properties set before initialise name and draw the toolbar and pick the widget source.
     */
    public void setBrowserProperties(FillrBrowserProperties properties) {
        mBrowserProperties = properties;
    }

    public void setFillMode(FillMode fillMode) {
        mFillMode = fillMode;
    }

    public void initialise(String devKey, String secret, Activity parentActivity, FillrAutofillPromptMode mode) {
        mParentActivity = parentActivity;
        // Runs before any collaborator is built.
        FillrApplication.getInstance().init(parentActivity);

        // The analytics manager reads the intent builder through getInstance(), so it comes first.
        mIntentBuilder = new FillrIntentBuilder(parentActivity, devKey, secret);
        mAnalyticsManager = new FillrAnalyticsManager(parentActivity, devKey);
        mIntentBuilder.setAnalyticsManager(mAnalyticsManager);

        mWebViewMapper = new FillrWebViewMapper();
        // For example, with endpoint URL U, the mobile widget's remote source is U +
        // "FillrWidget.js".
        String widgetUrl = APIEndpoint.WIDGET.getUrl();
        mMobileWidget = new FillrWidget(this, MOBILE_WIDGET_ASSET, widgetUrl + MOBILE_WIDGET_ASSET, FillrWidget.WidgetType.MOBILE);
        mCartScraperWidget = new FillrWidget(this, CART_SCRAPER_WIDGET_ASSET, widgetUrl + CART_SCRAPER_WIDGET_ASSET, FillrWidget.WidgetType.CART_SCRAPER);

        if (mode == FillrAutofillPromptMode.IN_FIELD) {
            // Set explicitly to null, so a later initialise in in-field mode drops a toolbar
            // manager left from an earlier one.
            mToolbarManager = null;
            mPrompt = new InFieldAutofillPrompt(this, mAnalyticsManager, mWebViewMapper);
        } else {
            // Default properties are built from the app's label and the fillr_toolbar_name string,
            // and are kept for later initialise calls.
            if (mBrowserProperties == null) {
                mBrowserProperties = new FillrBrowserProperties(
                        parentActivity.getApplicationInfo().loadLabel(parentActivity.getPackageManager()).toString(),
                        parentActivity.getString(R.string.fillr_toolbar_name));
            }
            mToolbarManager = new FillrToolbarManager(this, mBrowserProperties);
            mPrompt = new ToolbarAutofillPrompt(this, mToolbarManager, mWebViewMapper);
        }

        // A dev key that is not a partner's passes null here.
        mAbandonmentTracking = new FillrAbandonmentTracking(mAnalyticsManager, EmbeddedBrowser.getEmbeddedBrowser(devKey));
        mCartInformationExtraction = new FillrCartInformationExtraction(mAnalyticsManager, mCartScraperWidget, mWebViewMapper);
    }

    /**
     * Wraps the host's WebView and registers the interfaces the injected scripts call.
     */
    public void trackWebView(WebView webView) {
        // Only one WebView is tracked at a time; tracking another replaces the previous one.
        mFillrWebView = new FillrWebView(webView, mMobileWidget, mCartScraperWidget);
        mFillrWebView.setFillrJSClient();
        // Inner-class instances bound to the trackers built by initialise, so trackWebView must
        // come after initialise.
        webView.addJavascriptInterface(mAbandonmentTracking.new FillrAbandonmentJNI(), FillrAbandonmentTracking.jniName);
        webView.addJavascriptInterface(mCartInformationExtraction.new FillrCartInformationExtractionJNI(), FillrCartInformationExtraction.jniName);
        mPrompt.onTrackWebView(mFillrWebView);
    }

    /**
     * The host calls this from its WebViewClient.onPageFinished for the tracked WebView.
     */
    public void onPageFinished() {
        // Does nothing until a WebView is tracked; then the prompt is told first, then abandonment
        // tracking, then cart extraction.
        if (mFillrWebView != null) {
            mPrompt.onPageFinished(mFillrWebView);
            mAbandonmentTracking.onPageFinished(mParentActivity, mFillrWebView);
            mCartInformationExtraction.onPageFinished(mParentActivity, mFillrWebView);
        }
    }

    public void onUrlChanged(String url) {
        // The toggle manager's URL goes into the context used by later toggle fetches.
        FeatureToggleManagerImp.getInstance().setUrl(url);
        mPrompt.onUrlChanged(url);
    }

    public void startProcess(String jsonFields) {
        // Uses the tracked WebView, or null if none is tracked yet, in which case onActivityResult
        // fills nothing.
        startProcess(jsonFields, mFillrWebView);
    }

    /**
     * Opens the profile UI for the page's fields; the values approved there come back through
     * onActivityResult and are filled into fillrWebView.
     */
    public void startProcess(String jsonFields, FillrWebView fillrWebView) {
        // Remembered for onActivityResult; a second call before the result replaces it, so only
        // the latest page is filled.
        mFillTarget = fillrWebView;
        final Intent intent = mIntentBuilder.buildIntent(jsonFields);
        // The launch is posted to the UI thread, so startProcess can be called from any thread.
        mParentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mParentActivity.startActivityForResult(intent, FILLR_REQUEST_CODE);
            }
        });
    }

    /**
     * The host forwards its Activity results here. Returns true when the result was the SDK's.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes belong to the host; false tells it to handle them itself.
        if (requestCode != FILLR_REQUEST_CODE) {
            return false;
        }
        // Cancelled results, results without data, and results with no target fill nothing but
        // still count as handled.
        if (resultCode == Activity.RESULT_OK && data != null && mFillTarget != null) {
            String values = data.getStringExtra(EXTRA_KEY_VALUES);
            String params = data.getStringExtra(EXTRA_KEY_PARAMS);
            if (values != null) {
                // quote turns each JSON string into a JavaScript string literal with its quotes
                // escaped, so the page receives two string arguments; missing params become "{}".
                mFillTarget.loadJavascript("PopWidgetInterface.populateWithMappings(" + JSONObject.quote(values) + ", "
                        + JSONObject.quote(params != null ? params : "{}") + ");");
            }
        }
        // Cleared on every SDK result, so a later result cannot fill a stale page.
        mFillTarget = null;
        return true;
    }

    public void trackEvent(FillrAnalyticsEvents event, String... params) {
        mAnalyticsManager.trackEvent(event, params);
    }

    /**
     * The host turns autofill on or off; the prompt is told the state it had before.
     */
    public void setEnabled(boolean enabled) {
        // The prompt receives the new state and the previous one before the new one is stored; for
        // example, disabling right after start passes (false, true).
        mPrompt.setEnabled(enabled, mAutofillEnabled);
        mAutofillEnabled = enabled;
    }

    public void onFieldFocused() {
        mPrompt.onFieldFocused();
    }

    /**
     * The host hands on the responses its WebViewClient intercepts; fillr/json ones are page events.
     */
    public void handlePageEventForView(WebView webView, WebResourceResponse response) {
        mPrompt.handlePageEventForView(webView, response);
    }

    public String getLastUrlForWebview(WebView webView) {
        return mPrompt.getLastUrlForWebview(webView);
    }

    public String getLastClickForWebview(WebView webView) {
        return mPrompt.getLastClickForWebview(webView);
    }

    public void setToolbarVisibility(ToolbarViewVisibility visibility) {
        mPrompt.setVisibility(visibility);
    }

    public void setWidgetVersion(String widgetVersion) {
        mWidgetVersion = widgetVersion;
    }

    public String getWidgetVersion() {
        return mWidgetVersion;
    }

    /**
     * The browser properties' source; with none set the widget comes from the assets.
     */
    public FillrAuthenticationStore.WidgetSource getWidgetSource() {
        // Falls back to ASSETS when there are no properties or they name no source.
        if (mBrowserProperties != null && mBrowserProperties.getWidgetSource() != null) {
            return mBrowserProperties.getWidgetSource();
        }
        return FillrAuthenticationStore.WidgetSource.ASSETS;
    }

    public FillrIntentBuilder getIntentBuilder() {
        return mIntentBuilder;
    }

    public FillMode getFillMode() {
        return mFillMode;
    }

    public FillrWebView getFillrWebView() {
        return mFillrWebView;
    }

    public FillrWidget getFillrWidget() {
        return mMobileWidget;
    }

    public Activity getParentActivity() {
        return mParentActivity;
    }

    public FillrCartInformationExtraction getCartInformationExtraction() {
        return mCartInformationExtraction;
    }
}
