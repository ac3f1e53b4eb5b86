/*
 * Toolbar-mode autofill prompt that attaches a JS bridge to each tracked web view, injects the
 * Fillr widget when a page finishes, and has the widget run checkFields so field lists reach the
 * mapping service, whose reply sets the toolbar's fillable-fields flag. Page events come in two
 * ways: through the bridge, or as web resource responses with the fillr/json MIME type. Both are
 * forwarded to the same mapping client. CLICK events and the URL of LOAD events are held per view
 * until a fillr/json response for that view clears them. A view's bridge must be registered in
 * viewCache before its page events can be matched to it.
 */
package com.quatalor.browsersdk.model;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.FillrToolbarManager;
import com.quatalor.browsersdk.analytics.FillrAnalyticsEvents;
import com.quatalor.browsersdk.apiclient.FillrMappingServiceClient;
import com.quatalor.browsersdk.utilities.FillrUtils;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolbarAutofillPrompt extends FillrBasePrompt {

    /**
     * Made in the constructor; getClient recreates it if it is ever null.
     */
    private FillrMappingServiceClient mClient;
    /**
     * Holds the extra JSON of the latest CLICK event for each view; CLICK events are stored here
     * instead of being sent.
     */
    private Map<View, String> clickCache;
    /**
     * Holds the URL of the latest LOAD event for each view, read back through
     * getLastUrlForWebview.
     */
    private Map<View, String> urlCache;
    /**
     * Lets fillrJNIPageEvent, which only receives the bridge instance, find the web view that
     * raised the event.
     */
    private Map<JSNativeInterface, FillrWebView> viewCache;

    private FillrToolbarManager mFillrToolbarManager;

    public ToolbarAutofillPrompt(Fillr fillr, FillrToolbarManager manager, FillrWebViewMapper mapper) {
        super(mapper);
        mFillr = fillr;
        mFillrToolbarManager = manager;
        mClient = new FillrMappingServiceClient(mFillr);
        // Weak keys let entries go once the interface or view is collected. The caches are
        // synchronized because the JS bridge may write or read them off the main thread while
        // other code uses them.
        viewCache = Collections.synchronizedMap(new WeakHashMap<JSNativeInterface, FillrWebView>());
        clickCache = Collections.synchronizedMap(new WeakHashMap<View, String>());
        urlCache = Collections.synchronizedMap(new WeakHashMap<View, String>());
    }

    @Override
    public void onTrackWebView(final FillrWebView fillrWebView) {
        // The widget is downloaded only if one exists, and the listener re-checks fields once the
        // widget is injected into a view.
        FillrWidget fillrWidget = mFillr.getFillrWidget();
        if(fillrWidget != null) {
            fillrWidget.setWidgetListenerPrompt(new FillrWidget.FillrWidgetListener() {
                @Override
                public void onWidgetInjected(FillrWebView fillrWebView) {
                    initializeWidget(fillrWebView);
                }

                @Override
                public void onWidgetDownloaded(String widgetResult) {
                }
            });

            fillrWidget.download();
        }
        // Each call installs a new bridge; an earlier bridge for the same view stays in viewCache
        // until its weak key is collected.
        JSNativeInterface jsInterface = new JSNativeInterface(this);
        fillrWebView.setJSInterface(jsInterface);
        viewCache.put(jsInterface, fillrWebView);
    }

    @Override
    public void onInjectJSInterface(FillrWebView fillrWebView) {
        JSNativeInterface jsInterface = new JSNativeInterface(this);
        fillrWebView.setJSInterface(jsInterface);
        viewCache.put(jsInterface, fillrWebView);
    }

    @Override
    public void fillrJNIFieldFocused(String body) {
        /* Do nothing for toolbar mode */
    }

    @Override
    public void onPageFinished(final FillrWebView fillrWebView) {
        fillrWebView.setFillrJSClient();
        FillrWidget widget = mFillr.getFillrWidget();
        // Injects the widget on every finished page, then sets the inherited isNewPage flag.
        widget.inject(fillrWebView);
        isNewPage = true;
    }

    @Override
    public void onUrlChanged(String url) {
        if (mFillrToolbarManager != null) {
            mFillrToolbarManager.urlChanged(url);
        }
    }

    @Override
    public void setEnabled(boolean enabledFlag, boolean sdkAutofillBtnEnabledFlag) {
        // Traced: (true, false) shows the toolbar and logs FillrToolbarEnabled; (true, true) shows
        // it with no event; (false, true) hides it and logs FillrToolbarDisabled; (false, false)
        // hides it with no event.
        if (enabledFlag) {
            mFillr.setToolbarVisibility(Fillr.ToolbarViewVisibility.VISIBLE);
            if (!sdkAutofillBtnEnabledFlag) {
                mFillr.trackEvent(FillrAnalyticsEvents.FillrToolbarEnabled);
            }
        } else {
            mFillr.setToolbarVisibility(Fillr.ToolbarViewVisibility.INVISIBLE);
            if (sdkAutofillBtnEnabledFlag) {
                mFillr.trackEvent(FillrAnalyticsEvents.FillrToolbarDisabled);
            }
        }
    }

    @Override
    public void setVisibility(Fillr.ToolbarViewVisibility visibilityFlag) {
        mFillrToolbarManager.setToolbarVisible(visibilityFlag == Fillr.ToolbarViewVisibility.VISIBLE);
    }

    @Override
    public Fillr.FillrAutofillPromptMode getMode() {
        return Fillr.FillrAutofillPromptMode.TOOLBAR;
    }

    @Override
    public void onFieldFocused() {
        mFillrToolbarManager.fieldFocused();
    }

    @Override
    public void fillrJNISetFields(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            // When view_id is present, the fill targets the mapped web view; otherwise Fillr picks
            // the view itself.
            if (jsonObject.has("view_id")) {
                String viewId = jsonObject.getString("view_id");
                FillrWebView fillrWebView = mWebViewMapper.getWebViewForId(viewId);
                mFillr.startProcess(body, fillrWebView);
            } else {
                mFillr.startProcess(body);
            }
        } catch (Exception e){
            Log.e("FillrBasePrompt", e.getMessage());
        }
    }

    @Override
    public void fillrJNISetFillResult(String body) {
        mFillr.trackEvent(FillrAnalyticsEvents.FillrFillResult, body);
    }

    @Override
    public void fillrJNISetWidgetVersion(String body) {
        mFillr.setWidgetVersion(body);
    }

    @Override
    public void fillrJNIFormMutation(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            // A body without view_id throws JSONException here, which is logged, and nothing is
            // scheduled.
            final String viewId = jsonObject.getString("view_id");
            Activity activity = mFillr.getParentActivity();
            if(activity != null) {
                // The lookup and the JavaScript call run on the UI thread, where WebView calls are
                // made; here view_id is parsed as a UUID, unlike the string lookup in
                // fillrJNISetFields.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FillrWebView fillrWebView = mWebViewMapper.getByUUID(UUID.fromString(viewId));
                        if(fillrWebView != null)
                            fillrWebView.loadJavascript("PopWidgetInterface.getFields();");
                    }
                });
            }
        } catch (JSONException e) {
            Log.e("FillrBasePrompt", e.getMessage());
        }
    }

    /**
     * When a field is blurred, we need to re-check fillable fields.
     * @param body
     */
    @Override
    public void fillrJNIFieldBlurred(String body) {
        triggerCheckFields();
    }

    @Override
    public void showPrompt() {
    }

    /**
     * Trigger from the widget. js trigger checkFields()
     * @param body
     */
    @Override
    public void fillrJNICheckFields(String body) {
        sendRequestForToolbarDisplay(body);
    }

    /**
     * Requests the mappings for the given fields and tells the toolbar manager whether there are fillable fields.
     */
    private void sendRequestForToolbarDisplay(final String body){
        // Headless mode or a missing parent activity skips the request, so the toolbar flag keeps
        // its last value.
        if (isHeadfull()) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Built inside the posted runnable, so new Handler() binds to the main
                        // looper and the result arrives on the main thread.
                        ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
                            @Override
                            protected void onReceiveResult(int resultCode, Bundle resultData) {
                                if (resultData != null) {
                                    // The service's raw reply is read back as JSON, and hasFields
                                    // decides whether the toolbar reports fillable fields.
                                    String metaData = resultData.getString("raw_response");
                                    try {
                                        JSONObject mappingsJson = new JSONObject(metaData);
                                        if(mFillrToolbarManager != null) {
                                            mFillrToolbarManager.setFillableFieldsFlag(hasFields(mappingsJson));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        };
                        getClient().getMappingsForToolBarDisplay(body, resultReceiver);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    @Override
    public String getLastUrlForWebview(WebView webView) {
        // The caches are keyed by the View taken from FillrWebView.getWebView(), so this returns
        // null unless that same object recorded a LOAD event.
        return urlCache.get(webView);
    }

    @Override
    public String getLastClickForWebview(WebView webView) {
        return clickCache.get(webView);
    }

    @Override
    public void handlePageEventForView(WebView webView, WebResourceResponse response) {
        // Only responses with the fillr/json MIME type (any case) are handled; all others are
        // ignored.
        if (webView == null || response == null || !"fillr/json".equalsIgnoreCase(response.getMimeType())) { return; }
        try {
            String result = FillrUtils.streamToString(response.getData());
            JSONObject pageEvent = FillrUtils.parsedJsonOrNull(result);
            if (pageEvent != null) {
                dispatchPageEvent(pageEvent);
                // Clearing after dispatch means a cached click and URL are offered to just one
                // following fillr/json event for that view.
                clearCachedDataForView(webView);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void fillrJNIPageEvent(String event, String extra, String url, String meta, JSNativeInterface jsNativeInterface) {
        // Bad or empty extra JSON gives null, and isValidWithJson then decides whether the event
        // can go on without it.
        JSONObject extraInfo = FillrUtils.parsedJsonOrNull(extra);
        FillrWidgetPageEvent pageEvent = FillrWidgetPageEvent.eventForName(event);
        View view = null;
        FillrWebView fillrWebView = viewCache.get(jsNativeInterface);
        // A view is resolved only when the underlying web view is an Android View; otherwise the
        // event is dropped below.
        if (fillrWebView != null && fillrWebView.getWebView() instanceof View) {
            view = (View)fillrWebView.getWebView();
        }
        // Events are dropped if the view is unknown, the event name is unrecognised, the extra
        // data does not suit the event, or the URL is empty.
        if (view == null || pageEvent == null || !pageEvent.isValidWithJson(extraInfo) || TextUtils.isEmpty(url) ) { return; }
        if (pageEvent == FillrWidgetPageEvent.CLICK) { // need to hold on to this for the next page event
            clickCache.put(view, extra);
            return;
        }
        try {
            // A LOAD event both records its URL and is still dispatched below.
            if (pageEvent == FillrWidgetPageEvent.LOAD) { urlCache.put(view, url); } // need to hold on to this for the next page event
            JSONObject pageEventJson =
                FillrPageEventPayloadBuilder.create(url, pageEvent).setExtraInfo(extraInfo).buildJson();
            // A payload the builder cannot produce comes back null and is not sent.
            if (pageEventJson != null) {
                dispatchPageEvent(pageEventJson);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void dispatchPageEvent(JSONObject pageEvent){
        // The reply is ignored; page events are sent without waiting on any result.
        ResultReceiver resultReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
            }
        };
        getClient().sendPageEvent(pageEvent,resultReceiver);
    }

    private void clearCachedDataForView(WebView view) {
        urlCache.remove(view);
        clickCache.remove(view);
    }

    private FillrMappingServiceClient getClient(){
        if(mClient == null){
            mClient = new FillrMappingServiceClient(mFillr);
        }
        return mClient;
    }

    /**
     * Headfull means a Fillr instance with a parent activity and a fill mode other than HEADLESS;
     * both field-check paths depend on this.
     */
    private boolean isHeadfull(){
        return mFillr != null &&
               mFillr.getParentActivity() != null &&
               mFillr.getFillMode() != Fillr.FillMode.HEADLESS;
    }

    /**
     * Called once the widget is injected into the webView; then re-checks fillable fields.
     * @param fillrWebView
     */
    @Override
    void initializeWidget(FillrWebView fillrWebView) {
        // Base setup runs first so the widget is ready before checkFields is requested.
        super.initializeWidget(fillrWebView);
        triggerCheckFields();
    }

    private void triggerCheckFields(){
        // In headless mode or without an activity, no field check is requested, so blurs and
        // injections do not update the toolbar.
        if(isHeadfull()) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(mFillr != null && mFillr.getFillrWebView() != null) {
                        // Always targets Fillr's current web view, not the one that sent the
                        // event; the try/catch means a call before injection only logs to the page
                        // console.
                        mFillr.getFillrWebView().loadJavascript("try { PopWidgetInterface.checkFields(); } catch (e) { console.log('Cannot check fields until widget is injected'); }");
                    }
                }
            });
        }
    }
}
