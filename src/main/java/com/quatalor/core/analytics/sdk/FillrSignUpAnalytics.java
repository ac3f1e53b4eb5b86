/*
 * Sends sign-up analytics: initialisationView reports the first sign-up step on the signup screen,
 * and trackNewSignUp reports a completed sign-up. Each builds a fresh AnalyticsEvent and sends it
 * through FillrAnalyticsServiceBuilder; other codes go to the base class.
 */
package com.quatalor.core.analytics.sdk;

import android.content.Context;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.analytics.FillrScreenBaseAnalytics;

public class FillrSignUpAnalytics extends FillrScreenBaseAnalytics {
	public static final int initialisationView = 0;
	public static final int trackNewSignUp = 1;
	private static final String SIGN_UPSCREEN="SDK-SignUp SignUp Screen";

	public FillrSignUpAnalytics (Context context) {
		super(context);
	}
	
	/**
	 * Codes 0 and 1 map to the two handlers; any other value is delegated to the base class.
	 */
	@Override
	public void sendEvent(int event) {
		switch (event) {
			case initialisationView:
				initialisationView();
				break;
			case trackNewSignUp:
				trackNewSignUp();
				break;
			default:
				super.sendEvent(event);
		}
	}
	
	private void initialisationView() {
	    AnalyticsEvent event = new AnalyticsEvent();
	    event.setScreen("Signup Screen");
        event.setCategory("FILLAPP_LAUNCH");
        event.setAction("SIGN_UP");
        event.setLabel("Step 1");
        event.setEmbeddedSdkVersion("5.1.7");
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, event);
	}
	
	/**
	 * Uses a literal screen name and not the SIGN_UPSCREEN constant, so the two differ in wording.
	 */
	private void trackNewSignUp() {
	    AnalyticsEvent event = new AnalyticsEvent();
	    event.setScreen("SDK SignUp Screen");
	    event.setCategory("Signup_ACTIVITY_DEFAULT");
	    event.setAction("User Signed Up");
	    event.setLabel("User Signed Up");
	    event.setEmbeddedSdkVersion("5.1.7");
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, event);

	}
}
