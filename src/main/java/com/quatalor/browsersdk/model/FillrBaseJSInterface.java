package com.quatalor.browsersdk.model;

import android.webkit.JavascriptInterface;

/**
 * Bridge exposed to page JavaScript. Each method forwards the raw string to the prompt. These
 * calls arrive on a WebView background thread, not the UI thread.
 */
public class FillrBaseJSInterface implements DolphinFillrJSNativeInterface {
	private FillrBasePrompt mPrompt;

	public FillrBaseJSInterface(FillrBasePrompt prompt) {
		mPrompt = prompt;
	}

	/**
	 *  Set the fields of the page.
	 *
	 *  JSON format of fields stringified.
	 **/
	@Override
	@JavascriptInterface
	public void setFields(String fields) {
		mPrompt.fillrJNISetFields(fields);
	}

	/**
	 * Set values for a webpage
	 * @param page: Page details in JSON format
	 * @param isform: indicates whether the request is sent in form mode or page mode
	 */
	@Override
	@JavascriptInterface
	public void setValues(String page, String isform) {
		mPrompt.fillrJNISetValues(page, isform);
	}

	/**
	 * Track focus events
	 * @param webviewRef: reference of the webview
	 */
	@Override
	@JavascriptInterface
	public void fieldFocused(String webviewRef) {
		mPrompt.fillrJNIFieldFocused(webviewRef);
	}

	/**
	 * The argument is ignored. Calls always go to the prompt given in the constructor.
	 */
	@Override
	public void setImpl(DolphinFillrJSNativeInterface impl) {

	}
}
