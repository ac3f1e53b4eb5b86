/*
 * Drives the in-field autofill prompt: it has the shared widget downloaded and injected into the
 * tracked web view, and receives the injected script's callbacks through a JSNativeInterface. When
 * the script reports a focused field, the prompt asks the page to check its fields. The resulting
 * field list goes to a mapping service in the Fillr core app, and the prompt is shown only if the
 * returned mappings contain fields. onPageFinished injects the widget on each page and marks the
 * page as new for the next mapping request.
 */
package com.quatalor.browsersdk.model;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.analytics.FillrAnalyticsEvents;
import com.quatalor.browsersdk.analytics.FillrAnalyticsManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Prompt that shows the in-field autofill prompt when fillable fields are found on the page.
 */
public class InFieldAutofillPrompt extends FillrBasePrompt {

    public InFieldAutofillPrompt(Fillr fillr, FillrAnalyticsManager fillrAnalyticsManager, FillrWebViewMapper webViewMapper) {
        super(webViewMapper);
        this.mFillr = fillr;
    }

    public void onTrackWebView(final FillrWebView fillrWebView) {

        final FillrWidget fillrWidget = mFillr.getFillrWidget();

        if (fillrWidget != null) {
            // Replaces any listener set earlier on the shared widget, so only the most recently
            // tracked web view's listener gets callbacks.
            fillrWidget.setWidgetListener(new FillrWidget.FillrWidgetListener() {
                @Override
                public void onWidgetDownloaded(String widgetJavaScript) {

                }

                @Override
                public void onWidgetInjected(FillrWebView fillrWebView) { //js has been injected by the time this is called
                    initializeWidget(fillrWebView);
                }

            });
            // Either replays a cached script or starts fetching it; injection itself waits for
            // onPageFinished.
            fillrWidget.download();
        }
        fillrWebView.setJSInterface(new JSNativeInterface(this));
    }

    public void onInjectJSInterface(FillrWebView webview){
        webview.setJSInterface(new JSNativeInterface(this));
    }

    public void onPageFinished(final FillrWebView fillrWebView) {
        final FillrWidget fillrWidget = mFillr.getFillrWidget();
        fillrWidget.inject(fillrWebView);
        // Read when the next mapping request is built in fillrJNICheckFields and sent as
        // com.quatalor.isnewpage.
        isNewPage = true;
    }

    public void showPrompt() {
        // Calls straight into the injected widget script; unlike the focus check, this call is not
        // wrapped in a try.
        mFillr.getFillrWebView().loadJavascript("PopWidgetInterface.showPrompt();");
    }

    @Override
    public void fillrJNISetFields(String jsonString) {
        mFillr.startProcess(jsonString, mFillr.getFillrWebView());
    }

    @Override
    public void setEnabled(boolean isButtonEnabled, boolean forceUpdate) {
    }

    @Override
    public void setVisibility(Fillr.ToolbarViewVisibility toolbarViewVisibility) {
    }

    @Override
    public void fillrJNISetFillResult(String jsonString) {
    }
    @Override
    public void fillrJNISetValues(String jsonString, String tags) {
        super.fillrJNISetValues(jsonString,tags);
    }

    @Override
    public Fillr.FillrAutofillPromptMode getMode() {
        // This prompt has no mode; callers receive null.
        return null;
    }

    //functions relating to injected Js
    @Override
    public void fillrJNIFieldFocused(String body) {
        // check js on focus
        this.mFillr.getParentActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Bridge callbacks come in off the UI thread, hence the hop; the try makes a page
                // without the widget only log to the console instead of throwing.
                mFillr.getFillrWebView().loadJavascript("try { PopWidgetInterface.checkFields(); } catch (e) { console.log(\'Cannot check fields until widget is injected\'); }");
                mFillr.trackEvent(FillrAnalyticsEvents.FillrInFieldButtonShown);
            }
        });
    }

    @Override
    public void fillrJNIFieldBlurred(String body) {}

    @Override
    protected void fillrJNIPageEvent(String eventName, String optionalData, String baseUrl, String transactionId, JSNativeInterface jsInterface) {
    }

    @Override
    public void fillrJNICheckFields(String body) {
        // Posted to the UI thread so the Handler built below binds to the main looper and
        // onReceiveResult runs there.
        this.mFillr.getParentActivity().runOnUiThread(new Runnable() {
            public void run() { //show popup to user if fields have been found
                final ResultReceiver receiver = new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        try {
                            // The service answers with a JSON string under "mappings"; a parse
                            // failure is only printed and no prompt appears.
                            String mappings = resultData.getString("mappings");
                            JSONObject mappingObj = new JSONObject(mappings);
                            if (hasFields(mappingObj)) {
                                showPrompt();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };

                Intent intent = new Intent("com.quatalor.service.MappingRequestService");
                FillrIntentBuilder intentBuilder = mFillr.getIntentBuilder();
                // Without an intent builder no request is sent and nothing is tracked.
                if (intentBuilder != null) {
                    // The explicit package makes the intent resolve only to the core app named by
                    // the builder.
                    intent.setPackage(intentBuilder.getFillrCorePackageName());
                    intent.putExtra("receiver", receiver);
                    intentBuilder.setIntentExtras(intent);
                    intent.putExtra("com.quatalor.jsonfields", body);
                    intent.putExtra("com.quatalor.isnewpage", isNewPage);

                    mFillr.getParentActivity().startService(intent);
                    mFillr.trackEvent(FillrAnalyticsEvents.FillrInFieldButtonTapped);
                }
            }
        });
    }

    @Override
    public void fillrJNISetWidgetVersion(String jsonString) {
        // Raw JSON from the script is handed over unparsed.
        this.mFillr.setWidgetVersion(jsonString);
    }

    @Override
    public void fillrJNIFormMutation(String body) {}

    @Override
    public void onFieldFocused() {
    }

    @Override
    public void onUrlChanged(String url) {
    }
}
