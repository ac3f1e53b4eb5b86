/*
 * Collects an email address for sign-up, validates it, and on success saves it and hands control
 * back to the host activity. onCreateView inflates the layout, creates the profile store, profile
 * manager and preference store, prefills the email field, and calls setLayout, which sets the
 * subtitle and terms text and sends the initialisation analytics event. onViewCreated focuses the
 * email field and sends the keyboard's Done action to onNextPressed, which is also this class's
 * navigation-listener "next" callback. onNextPressed depends on the fields set in onCreateView, so
 * it only works after that method has run.
 */
package com.quatalor.browsersdk.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.quatalor.browsersdk.FillrSDKNavigationListener;
import com.quatalor.browsersdk.activities.FillrBaseFormApproveActivity;
import com.quatalor.core.R;
import com.quatalor.core.analytics.sdk.FillrSignUpAnalytics;
import com.quatalor.core.utilities.AppPreferenceStore;
import com.quatalor.core.utilities.GeneralUtilities;
import com.quatalor.core.validator.ValidationRule;
import com.quatalor.service.UserRegistrationService;

import net.oneformapp.ProfileStore_;
import net.oneformapp.helper.HelperFunctions;
import net.oneformapp.schema.ProfileManager;

public class FillrSignUpFragment extends FillrBSDKBaseFragment implements FillrSDKNavigationListener {
	public static String TAG = "fillrSignUpTag";
	private View mContainerView;
	protected AppPreferenceStore preferenceStore = null;
		
	//These are the common components
	private AppCompatEditText mEmailAddress = null;
	private ProfileStore_ profileStore = null;
	private ProfileManager profileManager = null;
	private View mCurrentView = null;
	private AppCompatEditText mFirstname = null;
	private AppCompatEditText mLastname = null;

	private FillrSignUpAnalytics mAnalytics = null;


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment framework attaches the returned
		// view itself.
		mContainerView = inflater.inflate(R.layout.com_quatalor_sign_up_fragment, container, false);
		profileStore = ProfileStore_.getInstance_(getActivity());
		profileManager = new ProfileManager(profileStore);
		preferenceStore =  new AppPreferenceStore(getActivity());

		FillrBaseFormApproveActivity sdkProfileActivity = getSDKProfileActivity();
		mEmailAddress = (AppCompatEditText) mContainerView.findViewById(R.id.f_txt_signup_email);
		setMaterialTextProperties(getString(R.string.f_signup_email), getString(R.string.f_signup_email), mEmailAddress);
		// Prefills the field with whatever address GeneralUtilities.getEmailAddress finds for this
		// activity.
		mEmailAddress.setText(GeneralUtilities.getEmailAddress(getActivity()));
		setLayout();
        sdkProfileActivity.showNextButton();
		return mContainerView;
	}

	private void setLayout() {
		//SDK will only have one here i.e., sign up
		View currentView = mContainerView.findViewById(R.id.com_sign_up_layout_default);
		getSDKProfileActivity();
		defaultSignUpFlow(currentView);
		mCurrentView = currentView;
		mAnalytics = new FillrSignUpAnalytics(getActivity());
		// initialisationView is sent each time the layout is built. trackNewSignUp is sent only
		// after a valid submission by a first-time user.
		mAnalytics.sendEvent(FillrSignUpAnalytics.initialisationView);
	}

	private void defaultSignUpFlow(View rootView) {
		setSubTitle(mContainerView, getString(R.string.f_sdk_signup_step_2_2));
		setTermsAndConditions((TextView)rootView.findViewById(R.id.f_signup_tc));
	}

	@Override
	public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mEmailAddress.requestFocus();
		mEmailAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action submits. Returning false for other actions leaves them to
				// the default editor handling.
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					onNextPressed();
					return true;
				}
				return false;
			}
		});
		GeneralUtilities.showKeybard(getActivity(), mEmailAddress);
	}

	@Override
	public void onNextPressed() {
		String email = mEmailAddress.getText().toString();
		// If a name field is null, its name stays null. The stored record then gets an empty slot,
		// and the profile name is not written.
		String firstName = null;
		String lastname = null;
		if(mFirstname != null) {
			firstName = mFirstname.getText().toString();
		}
		if(mLastname != null) {
			lastname = mLastname.getText().toString();
		}
		// When validation fails, nothing is stored and the user only sees an error on the email
		// field.
		if (ValidationRule.isEmailValid(email)) {
			HelperFunctions.hideKeyboard(getActivity());
			preferenceStore.storeSignUpData(email + "|" + (firstName != null ? firstName : "") + "|" + (lastname != null ? lastname : ""));
			storeEmailReloadData(email, firstName, lastname);
			// Marked completed only after the profile data is written, and before the activity
			// switches to the fill view.
			preferenceStore.markSignUpCompleted(true);
			getSDKProfileActivity().loadFillView(true);
			sendRegistrationData();
			FillrBaseFormApproveActivity sdkProfileActivity = getSDKProfileActivity();
			//send event if it's a first time user
			if(sdkProfileActivity != null && sdkProfileActivity.isFirstTimeUser()) {
				mAnalytics.sendEvent(FillrSignUpAnalytics.trackNewSignUp);
			}
		} else {
			mEmailAddress.setError(getString(R.string.invalid_email_address));
		}
	}

	/**
	 * Null names are skipped so that existing profile names are not overwritten. The profile is
	 * stored and then reloaded, so later reads see the persisted state.
	 */
	private void storeEmailReloadData(String email, String firstName, String lastname) {
		if(firstName != null) {
			profileStore.setData("PersonalDetails.FirstName", firstName);
		}
		if(lastname != null) {
			profileStore.setData("PersonalDetails.LastName", lastname);
		}
		GeneralUtilities.storeSignUpEmailAddress(getActivity(), email, profileManager, profileStore);
		profileStore.store();
		profileStore.load();
	}

	private void sendRegistrationData() {
		FillrBaseFormApproveActivity sdkProfileActivity = getSDKProfileActivity();
		String developerKey = sdkProfileActivity.getDevKey();
		String referrerName = sdkProfileActivity.getSDKPackageReferrerName();
		Intent registrationIntent = new Intent(getActivity(), UserRegistrationService.class);
		// Each extra is added only when it is non-null, so the service finds the key absent rather
		// than set to null.
		if(referrerName != null) {
			registrationIntent.putExtra("com.quatalor.browser_ref", referrerName);
		}
		if(developerKey != null) {
			registrationIntent.putExtra("com.quatalor.browser_dev_key", developerKey);
		}
		getActivity().startService(registrationIntent);
	}
}
