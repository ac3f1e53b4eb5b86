/*
 * Holds the branding values a developer can set: browser name, toolbar name, toolbar drawable and
 * text-colour resource ids, and a widget source. Every wider constructor delegates to the
 * two-argument one. Values it does not receive keep their resource defaults, and widgetSource
 * stays null unless it is passed in or set later.
 */
package com.quatalor.browsersdk.model;

import com.quatalor.browsersdk.FillrAuthenticationStore;
import com.quatalor.browsersdk.R;

/**
 * This class will store all the modifiable-by-developer properties like app name, app logo, etc.
 * 
 */
public class FillrBrowserProperties {

	/**
	 * Upper limit on the length of the toolbar name returned by getToolbarName.
	 */
	private static final int MAX_LENGTH = 30;
	private String mBrowserName = null;
	private String mToolbarName = null;
	private int mToolbarDrawable = R.drawable.com_quatalor_icon_toolbar_sdk;
	private int mToolbarTextColor = R.color.com_quatalor_toolbar_autofill_text_color;
	private FillrAuthenticationStore.WidgetSource widgetSource = null;
	
	public FillrBrowserProperties(String browserName, String toolbarName) {
		this.mBrowserName = browserName;
		this.mToolbarName = toolbarName;
	}

	/**
	 * The text colour keeps its default resource.
	 */
	public FillrBrowserProperties(String browserName, String toolbarName, int toolbarDrawable) {
		this(browserName, toolbarName);
		mToolbarDrawable = toolbarDrawable;
	}

	public FillrBrowserProperties(String browserName, String toolbarName, int toolbarDrawable, int toolbarTextColor, FillrAuthenticationStore.WidgetSource widgetSource) {
		this(browserName, toolbarName);
		mToolbarDrawable = toolbarDrawable;
		mToolbarTextColor = toolbarTextColor;
		this.widgetSource = widgetSource;
	}
	
	public String getBrowserName() {
		return mBrowserName;
	}

	/**
	 * The stored name is not changed; only the returned copy is cut. For example, a 35-character
	 * name returns its first 30 characters, and null is returned as null.
	 */
	public String getToolbarName() {
		//truncate the toolbar name, if its exceeds 30 characters
		if(mToolbarName != null && mToolbarName.length() > MAX_LENGTH) {
			return mToolbarName.substring(0, MAX_LENGTH);
		}
		return mToolbarName;
	}
	public int getToolbarDrawable() {
		return mToolbarDrawable;
	}

	public void setToolbarDrawable(int toolbarDrawable) {
		this.mToolbarDrawable = toolbarDrawable;
	}

	/**
	 * Returns the colour resource id, not a resolved colour value.
	 */
	public int getToolbarResourceTextColor() {
		return mToolbarTextColor;
	}

	public FillrAuthenticationStore.WidgetSource getWidgetSource() {
		return widgetSource;
	}

	public void setWidgetSource(FillrAuthenticationStore.WidgetSource widgetSource) { this.widgetSource = widgetSource; }
}
