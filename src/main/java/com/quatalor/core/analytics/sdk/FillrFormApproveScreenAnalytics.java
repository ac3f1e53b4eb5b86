/*
 * Reports fill-flow analytics: each event code selects a handler that builds an AnalyticsEvent
 * with its own screen, category and action, takes the forms-filled count from the preference store
 * as the value, and enriches it through additionalFillData before sending. The profile store,
 * schema and preference store fetched in the constructor are shared by every instance handler,
 * while missingFieldsPrompt is static and needs only a context.
 */
package com.quatalor.core.analytics.sdk;

import android.content.Context;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.analytics.eventparams.FillrAnalyticsAction;
import com.quatalor.analytics.eventparams.FillrAnalyticsCategory;
import com.quatalor.analytics.eventparams.FillrAnalyticsScreen;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.analytics.FillrScreenBaseAnalytics;
import com.quatalor.core.utilities.AppPreferenceStore;

import net.oneformapp.ProfileStore;
import net.oneformapp.ProfileStore_;
import net.oneformapp.schema.Schema_;

public class FillrFormApproveScreenAnalytics extends FillrScreenBaseAnalytics {
	public static final int initScreen = 0, trackSignUpFill = 1, trackFill = 2, trackFirstTimeFill = 3;

	private ProfileStore mProfileStore;
	private Schema_ mSchema;
	private AppPreferenceStore mPreferenceStore;

	/**
	 * All three stores are obtained once here, so every event sent later reads their state at send
	 * time through these same instances.
	 */
	public FillrFormApproveScreenAnalytics(Context context) {
		super(context);
		mProfileStore = ProfileStore_.getInstance_(context);
		mSchema = Schema_.getInstance_(context);
		mPreferenceStore = new AppPreferenceStore(context);
	}

	/**
	 * Codes 0 to 3 map to the private handlers; anything else goes to the base class.
	 */
	@Override
	public void sendEvent(int event) {
		switch (event) {
			case initScreen:
				initScreen();
				break;
			case trackSignUpFill:
				trackSignUpFill();
				break;
			case trackFill:
				trackFill();
				break;
			case trackFirstTimeFill:
				trackFillFirstTimeFill();
				break;
			default:
				super.sendEvent(event);
		}
	}

	/**
	 * Unlike the other fill events this one uses literal category and action strings and the fill
	 * screen rather than the sign-up screen.
	 */
	private void initScreen() {
		AnalyticsEvent event = new AnalyticsEvent();
		event.setScreen(FillrAnalyticsScreen.FILL_SCREEN);
		event.setCategory("FILLEXT");
		event.setAction("FILL");
		event.setLabel("Fill Initiated");
		event.setValue(String.valueOf(mPreferenceStore.getCountOfFormsFilled()));
		additionalFillData(event);
		FillrAnalyticsServiceBuilder.build().sendEvent(mContext, event);
	}

	private void trackSignUpFill() {
		AnalyticsEvent event = new AnalyticsEvent();
		event.setScreen(FillrAnalyticsScreen.SDK_SIGNUP);
		event.setCategory(FillrAnalyticsCategory.FILL);
		event.setAction("Sign Up Fill");
		event.setLabel("Sign Up Fill");
		event.setValue(String.valueOf(mPreferenceStore.getCountOfFormsFilled()));
		additionalFillData(event);
		FillrAnalyticsServiceBuilder.build().sendEvent(mContext, event);
	}

	/**
	 * Carries no label, unlike initScreen and trackSignUpFill.
	 */
	private void trackFill() {
		AnalyticsEvent event = new AnalyticsEvent();
		event.setScreen(FillrAnalyticsScreen.SDK_SIGNUP);
		event.setCategory(FillrAnalyticsCategory.FILL);
		event.setAction(FillrAnalyticsAction.WEB_FORM_FILLED);
		event.setValue(String.valueOf(mPreferenceStore.getCountOfFormsFilled()));
		additionalFillData(event);
		FillrAnalyticsServiceBuilder.build().sendEvent(mContext, event);
	}

	private void trackFillFirstTimeFill() {
		AnalyticsEvent event = new AnalyticsEvent();
		event.setScreen(FillrAnalyticsScreen.SDK_SIGNUP);
		event.setCategory(FillrAnalyticsCategory.FILL);
		event.setAction("Web Form Filled First Time");
		event.setValue(String.valueOf(mPreferenceStore.getCountOfFormsFilled()));
		additionalFillData(event);
		FillrAnalyticsServiceBuilder.build().sendEvent(mContext, event);
	}

	/**
	 * Completeness is the rounded percentage of schema fields holding profile data, e.g. 10
	 * profiled of 40 total gives 100 * 10 / 40 = 25.0, rounded to 25; a total of 0 yields 0
	 * instead of dividing by zero. The forms-filled count is also set here, beside the value
	 * already set by the caller.
	 */
	private void additionalFillData(AnalyticsEvent event) {
		float totalFields = mSchema.getTotalCountFields();
		float profiledFields = mProfileStore.getProfileDataCount(mSchema);
		event.setProfileCompleteness(Math.round(
				(totalFields > 0) ? (100.0f * profiledFields) / totalFields : 0.0f) );
		event.setFormsFilled(mPreferenceStore.getCountOfFormsFilled());
		event.setEmbeddedSdkVersion("5.1.7");
	}

	/**
	 * Static so callers without an instance can report a prompt; the number of missing fields is
	 * sent as the label and no additionalFillData enrichment is applied.
	 */
	public static void missingFieldsPrompt(Context context, int missingFields) {
		AnalyticsEvent event = new AnalyticsEvent();
		event.setScreen(FillrAnalyticsScreen.FILL_SCREEN);
		event.setCategory(FillrAnalyticsCategory.FILL);
		event.setAction("Missing Fields Prompt");
		event.setLabel(Integer.toString(missingFields));
		event.setEmbeddedSdkVersion("5.1.7");
		FillrAnalyticsServiceBuilder.build().sendEvent(context, event);
	}
}
