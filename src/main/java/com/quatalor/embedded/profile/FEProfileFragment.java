/*
 * Adapts HomeFragment into a profile-details screen. On create it turns off the feedback-form flag
 * in the inherited preference store. After every back-stack change it resets the action-bar title
 * to the profile-details string. The click, dashboard, share and feedback hooks have empty bodies,
 * so the base behaviour for them never runs.
 */
package com.quatalor.embedded.profile;

import android.os.Bundle;
import android.view.View;

import com.quatalor.core.R;
import com.quatalor.home.HomeFragment;

public class FEProfileFragment extends HomeFragment {

    public static final String TAG = "FEProfileFragment";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferenceStore.setFeedbackFormShow(false);

    }

    @Override
    public void onBackStackChanged() {
        super.onBackStackChanged();
        // Set after the superclass handler runs, so this title replaces any title the base set.
        setFillrActionBarTitleTitle(getString(R.string.fillr_profile_details));
    }

    public void onClick(View v) {
    }

    @Override
    public void setDashboardData() {
    }

    @Override
    protected void startShareActivity() {
    }

    @Override
    protected void startFeedbackActivity() {
    }
}
