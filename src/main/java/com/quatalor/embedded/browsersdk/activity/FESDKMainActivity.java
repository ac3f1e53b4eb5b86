/*
 * Picks the first screen from the launch intent and keeps mShowsProfile, which decides whether the
 * sync menu is built. PinFragment reports each entry back through onPinCreated or onPinEntered.
 * These either finish with RESULT_OK or move on to showRequestedScreen, which starts the fill or
 * shows the profile.
 */
package com.quatalor.embedded.browsersdk.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quatalor.FillrApplication;
import com.quatalor.browsersdk.activities.FillrBaseFormApproveActivity;
import com.quatalor.core.R;
import com.quatalor.core.analytics.sdk.FillrPinScreenAnalytics;
import com.quatalor.embedded.profile.FEProfileFragment;
import com.quatalor.embedded.sync.FESyncFragment;

import net.oneformapp.PopEncryptorV2_;
import net.oneformapp.ProfileStore_;
import net.oneformapp.preferences.AuthenticationStore_;

/**
 * The SDK's main activity and the program's start. Without extras it shows the profile (with sync
 * in its menu); FESDKMainActivity_EXTRA_CREATE_PASSWORD creates a PIN and
 * FESDKMainActivity_EXTRA_LOAD_PROFILE unlocks the profile, both answering RESULT_OK; the fields of
 * a form (com.quatalor.jsonfields) start the fill. A profile that its PIN has not opened yet is
 * unlocked first.
 */
public class FESDKMainActivity extends FillrBaseFormApproveActivity {

    public static final String EXTRA_CREATE_PASSWORD = "FESDKMainActivity_EXTRA_CREATE_PASSWORD";
    public static final String EXTRA_LOAD_PROFILE = "FESDKMainActivity_EXTRA_LOAD_PROFILE";
    private static final String PIN_TAG = "pin_screen";

    private FillrPinScreenAnalytics mPinAnalytics = null;
    private boolean mShowsProfile = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Initialised before super.onCreate, so any setup in the base classes already finds the
        // application ready.
        FillrApplication.getInstance().init(this);
        super.onCreate(savedInstanceState);
        mPinAnalytics = new FillrPinScreenAnalytics(this, AuthenticationStore_.getInstance_(this));
        // After recreation the fragment manager restores the screen itself; only the menu flag is
        // recovered, from whether the profile fragment is present.
        if (savedInstanceState != null) {
            mShowsProfile = getSupportFragmentManager().findFragmentByTag(FEProfileFragment.TAG) != null;
            return;
        }
        // Checked first, so create mode wins when both extras are set.
        if (getIntent().getBooleanExtra(EXTRA_CREATE_PASSWORD, false)) {
            showPinScreen(true);
        } else if (getIntent().getBooleanExtra(EXTRA_LOAD_PROFILE, false)
                || !PopEncryptorV2_.getInstance_(this).isInit()) {
            showPinScreen(false);
        } else {
            showRequestedScreen();
        }
    }

    private void showRequestedScreen() {
        // Only the presence of the fields extra matters here, not its value.
        if (getIntent().hasExtra(EXTRA_KEY_FIELDS)) {
            startFillFlow();
        } else {
            // A replace with no back-stack entry, so back leaves the activity instead of returning
            // to the PIN screen.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fe_fragment_container, new FEProfileFragment(), FEProfileFragment.TAG)
                    .commit();
            mShowsProfile = true;
            // The menu may already have been built with the flag false; invalidating makes
            // onCreateOptionsMenu run again and add the sync item.
            invalidateOptionsMenu();
        }
    }

    private void showPinScreen(boolean create) {
        PinFragment fragment = new PinFragment();
        Bundle args = new Bundle();
        args.putBoolean(PinFragment.ARG_CREATE, create);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fe_fragment_container, fragment, PIN_TAG)
                .commit();
        // Create mode sends the SDK-init event, unlock mode the plain init event.
        mPinAnalytics.sendEvent(create ? FillrPinScreenAnalytics.pinScreenInitSDK : FillrPinScreenAnalytics.pinScreenInit);
    }

    /**
     * Stores the profile under the new PIN and answers RESULT_OK.
     */
    void onPinCreated(String pin) {
        mPinAnalytics.sendEvent(FillrPinScreenAnalytics.createConfirmPin);
        // If changePin fails, no result is set and the PIN screen stays open.
        if (ProfileStore_.getInstance_(this).changePin(pin.toCharArray())) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Opens the profile with the PIN. False for a wrong PIN.
     */
    boolean onPinEntered(String pin) {
        // A wrong PIN returns before any event is sent, so pinScreenAuth counts only successful
        // unlocks.
        if (!ProfileStore_.getInstance_(this).openProfile(pin.toCharArray())) {
            return false;
        }
        mPinAnalytics.sendEvent(FillrPinScreenAnalytics.pinScreenAuth);
        // When launched only to unlock, the activity returns; otherwise it continues to the screen
        // the intent asked for.
        if (getIntent().getBooleanExtra(EXTRA_LOAD_PROFILE, false)) {
            setResult(RESULT_OK);
            finish();
        } else {
            showRequestedScreen();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The flag stays true after sync is pushed over the profile, so the sync item remains in
        // the menu.
        if (mShowsProfile) {
            getMenuInflater().inflate(R.menu.fe_main_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.fe_menu_sync) {
            // Pushed onto the back stack with the profile hidden, so back shows the profile again.
            pushFragmentOntoStack(FESyncFragment.newInstance(), FESyncFragment.TAG);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The PIN screen: create (enter four digits, then the same again) or unlock (enter the PIN).
     */
    public static class PinFragment extends Fragment {

        static final String ARG_CREATE = "create";
        private TextView mPrompt;
        private EditText mPinInput;
        /**
         * Holds the first create-mode entry until the confirming one. It is a plain field, not
         * saved state, so recreation loses it.
         */
        private String mFirstPin = null;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fe_pin_fragment, container, false);
            mPrompt = (TextView) rootView.findViewById(R.id.fe_pin_prompt);
            mPinInput = (EditText) rootView.findViewById(R.id.fe_pin_input);
            mPrompt.setText(isCreate() ? R.string.fe_create_pin : R.string.fe_enter_pin);
            rootView.findViewById(R.id.fe_pin_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPinTyped(mPinInput.getText().toString());
                }
            });
            return rootView;
        }

        private boolean isCreate() {
            // Needs the arguments that showPinScreen sets.
            return getArguments().getBoolean(ARG_CREATE);
        }

        private void onPinTyped(String pin) {
            // The cast holds when the fragment is shown by FESDKMainActivity.
            FESDKMainActivity activity = (FESDKMainActivity) getActivity();
            // Cleared on every submit, so each entry starts empty.
            mPinInput.setText("");
            if (!isCreate()) {
                if (!activity.onPinEntered(pin)) {
                    mPrompt.setText(R.string.fe_wrong_pin);
                }
            } else if (!pin.matches("\\d{4}")) {
                // Anything but exactly four ASCII digits, for example "123" or "12a4", resets the
                // prompt but keeps an already stored first PIN.
                mPrompt.setText(R.string.fe_create_pin);
            } else if (mFirstPin == null) {
                mFirstPin = pin;
                activity.mPinAnalytics.sendEvent(FillrPinScreenAnalytics.create1stPin);
                mPrompt.setText(R.string.fe_confirm_pin);
            } else if (mFirstPin.equals(pin)) {
                // 1234 followed by 1234 creates the PIN; 1234 followed by 4321 falls through to
                // the mismatch branch.
                activity.onPinCreated(pin);
            } else {
                // Clearing the first entry means the next valid entry starts the two-step creation
                // again.
                mFirstPin = null;
                mPrompt.setText(R.string.fe_pin_mismatch);
            }
        }
    }
}
