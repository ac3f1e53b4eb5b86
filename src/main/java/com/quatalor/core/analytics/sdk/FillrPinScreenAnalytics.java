/*
 * Emits analytics for the PIN screen: each of five event codes maps to a handler that builds an
 * AnalyticsEvent with fixed screen, category, action and label strings and sends it through
 * FillrAnalyticsServiceBuilder with the base class context. Only pinScreenAuth reads the
 * authentication store passed to the constructor; the three sign-up PIN events share the same
 * screen name and category and differ only in action and label.
 */
package com.quatalor.core.analytics.sdk;

import android.content.Context;
import android.util.Log;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.analytics.FillrScreenBaseAnalytics;

import net.oneformapp.preferences.AuthenticationStore_;

public class FillrPinScreenAnalytics extends FillrScreenBaseAnalytics {
	public static final int pinScreenInit = 0;
	public static final int pinScreenAuth = 1;
	public static final int pinScreenInitSDK = 2;
	public static final int create1stPin = 3;
	public static final int createConfirmPin = 4;
	private static final String mActivityDefault ="PIN_ACTIVITY_DEFAULT";
	private static final String mSDKSignUpScreen ="SDK-SignUp Pin Screen";
	/**
	 * Held for pinScreenAuth, which tolerates a null store.
	 */
	AuthenticationStore_ mAuthStore = null;
	public FillrPinScreenAnalytics(Context context, AuthenticationStore_ authStore) {
		super(context);
		mAuthStore = authStore;
	}
	
	/**
	 * Unlike the sign-up and fill analytics, unknown codes are only logged here and not forwarded
	 * to the base class.
	 */
	@Override
	public void sendEvent(int event) {
		switch (event) {
			case pinScreenInit:
				pinScreenInit();
				break;
			case pinScreenAuth:
				pinScreenAuth();
				break;
			case pinScreenInitSDK:
				pinScreenInitSDK();
				break;
			case create1stPin:
				create1stPin();
				break;
			case createConfirmPin:
				createConfirmPin();
				break;
			default:
				Log.e(getClass().getSimpleName(), "Error - Please check analytics method");
		}
	}
	
	/**
	 * Despite its name this uses the SDK Pin Screen name rather than mSDKSignUpScreen.
	 */
	private void pinScreenInit() {
	    AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen("SDK Pin Screen");
        event.setCategory("PIN_ACTIVITY");
        event.setAction("LOGIN");
        event.setLabel("SDK SignUp Screen");
        event.setEmbeddedSdkVersion("5.1.7");
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, event);
	}
	
	private void pinScreenAuth() {
	    String authLabel = (mAuthStore != null && mAuthStore.getEncrptedPin() == null) ? "PIN_ON" : "PIN_OFF";
	    AnalyticsEvent event = new AnalyticsEvent();
	    event.setScreen("SDK Pin Screen");
	    event.setCategory("FILLAPP_AUTH");
	    event.setAction("LOGIN");
	    event.setLabel(authLabel);
	    event.setEmbeddedSdkVersion("5.1.7");
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, event);
	}
	
	/**
	 * This and the next two handlers are the sign-up PIN steps: entry view, first entry and
	 * confirmation, all on mSDKSignUpScreen.
	 */
	private void pinScreenInitSDK() {
	    AnalyticsEvent event = new AnalyticsEvent();
	    event.setScreen(mSDKSignUpScreen);
	    event.setCategory("PIN_ACTIVITY");
	    event.setAction("Pin Entry View");
	    event.setLabel("Pin Entry View");
	    event.setEmbeddedSdkVersion("5.1.7");
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, event);
	}
	
	private void create1stPin() {
	    AnalyticsEvent event = new AnalyticsEvent();
	    event.setScreen(mSDKSignUpScreen);
	    event.setCategory("PIN_ACTIVITY");
	    event.setAction("Pin Entry Event 1");
	    event.setLabel("Pin Entry Event 1");
	    event.setEmbeddedSdkVersion("5.1.7");
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, event);
	}
	
	private void createConfirmPin() {
	    AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen(mSDKSignUpScreen);
        event.setCategory("PIN_ACTIVITY");
        event.setAction("Pin Entry Event 2");
        event.setLabel("Pin Entry Event 2");
        event.setEmbeddedSdkVersion("5.1.7");
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, event);
	}
}
