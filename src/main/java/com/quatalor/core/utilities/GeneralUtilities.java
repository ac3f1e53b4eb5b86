package com.quatalor.core.utilities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quatalor.core.validator.ValidationRule;

import net.oneformapp.ProfileStore;
import net.oneformapp.ProfileStore_;
import net.oneformapp.schema.ProfileManager;

public class GeneralUtilities {

    private static final String EMAIL_PATH = "ContactDetails.Emails.Email";

    /**
     * The email to offer at sign-up: the profile's first email, else the first account on the
     * device named by an email address, else null.
     */
    public static String getEmailAddress(Activity activity) {
        String email = ProfileStore_.getInstance_(activity).getData(EMAIL_PATH + "[0]");
        if (email != null) {
            return email;
        }
        for (Account account : AccountManager.get(activity).getAccounts()) {
            if (ValidationRule.isEmailValid(account.name)) {
                return account.name;
            }
        }
        return null;
    }

    public static void showKeybard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Adds the sign-up email to the profile's emails unless it is already one of them. The caller
     * stores the profile.
     */
    public static void storeSignUpEmailAddress(Activity activity, String email, ProfileManager profileManager, ProfileStore profileStore) {
        if (profileManager.indexOfArrayValue(EMAIL_PATH, email) < 0) {
            profileStore.setData(EMAIL_PATH + "[" + profileManager.getArrayCount(EMAIL_PATH) + "]", email);
        }
    }
}
