package com.quatalor.browsersdk;

import android.content.Context;

import com.quatalor.core.utilities.AppPreferenceStore;

import net.oneformapp.preferences.AuthenticationStore_;

public class FillrAuthenticationStore {

    /**
     * Where the widget script is loaded from: the SDK's assets or the server.
     */
    public enum WidgetSource {
        ASSETS,
        REMOTE
    }

    /**
     * True when filling asks for the PIN: one is set up and the SDK does not keep it itself.
     */
    public static boolean isPinModalShown(Context context) {
        return new AppPreferenceStore(context).hasPinSetup()
                && AuthenticationStore_.getInstance_(context).getEncrptedPin() == null;
    }
}
