/*
 * Abstract base for autofill prompts that are driven by callbacks from page JavaScript. Subclasses
 * implement the fillrJNI handlers and showPrompt. This class forwards page values to the mapping
 * service, checks field JSON for usable fields, and initialises the widget inside a web view.
 * isNewPage is shared state: it is passed along with each value send and cleared only after a send
 * succeeds. mFillr must be set before fillrJNISetValues or initializeWidget runs, because both
 * read its fill mode.
 */
package com.quatalor.browsersdk.model;

import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.apiclient.FillrMappingServiceClient;
import com.quatalor.browsersdk.controllers.AutofillPromptInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FillrBasePrompt implements AutofillPromptInterface {

	public static final String TAG ="FillrBasePrompt";

	FillrWebViewMapper mWebViewMapper = null;
	/**
	 * Passed to the mapping client on each send and reset to false after a successful one.
	 */
	protected boolean isNewPage = false;
	
	Fillr mFillr = null;
	
	//Fillr bundle extra fields
	static final String EXTRA_KEY_FIELDS = "com.quatalor.jsonfields";
	static final String EXTRA_NEW_PAGE = "com.quatalor.isnewpage";
	
	FillrBasePrompt(FillrWebViewMapper webViewMapper) {
		mWebViewMapper = webViewMapper;
	}

	@Override
	public void handlePageEventForView(WebView webView, WebResourceResponse response) {

	}

	protected abstract void fillrJNISetFields(String fields);

	protected abstract void fillrJNISetFillResult(String result);

	protected abstract void fillrJNIPageEvent(String event, String data, String url, String correlationId, JSNativeInterface jsInterface);

	protected abstract void fillrJNIFieldFocused(String body);

	protected abstract void fillrJNIFieldBlurred(String body);

	protected abstract void fillrJNICheckFields(String body);

	protected abstract void showPrompt();

	protected abstract void fillrJNISetWidgetVersion(String body);

	protected abstract void fillrJNIFormMutation(String body);


	/**
	 * In headless mode, values are not sent at all. If a send fails, isNewPage stays set, so the
	 * next send still reports the page as new.
	 */
	public void fillrJNISetValues(String page, String isform) {
		if(mFillr.getFillMode() != Fillr.FillMode.HEADLESS) {
			FillrMappingServiceClient fillrMappingClient = new FillrMappingServiceClient(mFillr);
			boolean success = fillrMappingClient.sendValuesToProfile(page, isform, this.isNewPage);
			if(success) {
				this.isNewPage = false;
			}
		}
	}

	/**
	 * Returns false when the string is not valid JSON.
	 */
	protected boolean hasFields(String fields) {
		boolean hasFields = false;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(fields);
			hasFields = hasFields(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hasFields;
	}
	
	/**
	 * Counts the entries in "fields" whose "param" is not "ignore". An entry that is not an
	 * object, or that lacks "param", is logged and skipped. A missing "fields" array gives false.
	 * For example, params "ignore" and "email" give a count of 1, so the result is true.
	 */
	protected boolean hasFields(JSONObject object) {
		JSONArray fields;
		try {
			fields = object.getJSONArray("fields");
			int nonIgnoreFieldCount = 0;
			for (int i = 0; i < fields.length(); i++) {
				try {
					JSONObject field = fields.getJSONObject(i);
					if (field != null && !field.getString("param").equals("ignore")) {
						nonIgnoreFieldCount++;
					}
				} catch (JSONException e) {
					Log.d(TAG, e.getMessage());
				}
			}
			return nonIgnoreFieldCount > 0;
		} catch (JSONException e) {
			Log.v("INFIELD", e.getMessage());					
		}
		return false;
	}

	/**
	 * Gives the view its reference from the mapper and passes the same reference to the page
	 * script. It then asks the script to set up events and report its version. Headless mode
	 * additionally starts form monitoring and requests the fields.
	 */
	void initializeWidget(FillrWebView fillrWebView) {
		String webviewReference = mWebViewMapper.getWebviewReference(fillrWebView);
		fillrWebView.setViewId(webviewReference);
		// The reference is placed inside a single-quoted JavaScript string literal.
		fillrWebView.loadJavascript("PopWidgetInterface.setViewId(new String('"+webviewReference+"'))");
		fillrWebView.loadJavascript("PopWidgetInterface.setupEvents(window);");
		fillrWebView.loadJavascript("PopWidgetInterface.version();");
		//if the mode is headless, activate form monitoring.
		if (mFillr.getFillMode() == Fillr.FillMode.HEADLESS) {
			fillrWebView.loadJavascript("PopWidgetInterface.startMonitor();");
			fillrWebView.loadJavascript("PopWidgetInterface.getFields();");
		}
	}

	/**
	 * Returns null: no last URL is tracked at this level.
	 */
	@Override
	public String getLastUrlForWebview(WebView view) {
		return null;
	}

	/**
	 * Returns null: no last click is tracked at this level.
	 */
	@Override
	public String getLastClickForWebview(WebView view) {
		return null;
	}

}
