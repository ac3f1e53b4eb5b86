package com.quatalor.embedded.profile;

import android.content.Context;

import com.quatalor.core.utilities.AppPreferenceStore;

import net.oneformapp.ProfileStore_;
import net.oneformapp.preferences.AuthenticationStore_;

/**
 * Sets up the profile so the SDK can fill without asking for a PIN: on a fresh install it makes a
 * PIN itself and keeps it. The user can later replace it with their own (ProfileStore.changePin).
 */
public class UserGeneratedProfile {

    private final Context mContext;

    public UserGeneratedProfile(Context context) {
        mContext = context;
    }

    /**
     * With no PIN set up, a generated PIN is kept and a new, empty profile is stored under it.
     * With the PIN kept from an earlier start the profile is opened with it; a PIN the user
     * chose is left for the PIN screen.
     */
    public void startProfileSetup() {
        AppPreferenceStore preferences = new AppPreferenceStore(mContext);
        ProfileStore_ profileStore = ProfileStore_.getInstance_(mContext);
        if (!preferences.hasPinSetup()) {
            AuthenticationStore_.getInstance_(mContext).storeGeneratedPin(PinGenerator.getInstance().generatePinAsString());
            preferences.storePasscodePrefs(true);
            preferences.setUseGeneratedPin(true);
            preferences.setSDKCreatedDefaultPIN(true);
            if (profileStore.loadStoredPin()) {
                profileStore.store();
            }
        } else {
            profileStore.loadStoredPin();
        }
    }
}
