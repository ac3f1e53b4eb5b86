/*
 * Holds a lazily created process-wide instance that owns a PopEncryptorV2 and starts supporting
 * services. init obtains the encryptor and sets up error reporting and feature toggles. Unless
 * told to skip it, init also starts setup of the user-generated profile. getPopEncryptor also
 * works without init: it fetches the encryptor if absent and initialises it with the password only
 * when it is not yet initialised.
 */
package com.quatalor;

import android.content.Context;

import com.quatalor.browsersdk.FeatureToggleManagerImp;
import com.quatalor.core.ErrorReportHandler;
import com.quatalor.embedded.profile.UserGeneratedProfile;

import net.oneformapp.PopEncryptorV2;
import net.oneformapp.PopEncryptorV2_;

public class FillrApplication {

    private PopEncryptorV2 popEncryptor;
    private static FillrApplication mInstance= null;
    private static final String TAG = "com.quatalor.FillrApplication";

    private FillrApplication() {

    }

    /**
     * Returns the same shared instance as getInstance.
     */
    @Deprecated
    public static FillrApplication getPopApplication() {
        if(mInstance == null)
        {
            mInstance = new FillrApplication();
        }
        return mInstance;
    }

    public static FillrApplication getInstance() {
        if(mInstance == null)
        {
            mInstance = new FillrApplication();
        }
        return mInstance;
    }

    public void init(Context context) {
        init(context, false);
    }

    public void init(Context context, boolean skipProfileSetup) {
        popEncryptor = PopEncryptorV2_.getInstance_(context);
        ErrorReportHandler.initProvider(context);
        FeatureToggleManagerImp.getInstance().start(context);
        if (!skipProfileSetup) {
            UserGeneratedProfile userGeneratedProfile = new UserGeneratedProfile(context);
            userGeneratedProfile.startProfileSetup();
        }
    }

    public PopEncryptorV2 getPopEncryptor(Context context, char[] password) {
        if (popEncryptor == null) {
            popEncryptor = PopEncryptorV2_.getInstance_(context);
        }

        // A password passed once the encryptor is initialised is ignored; clearing the flag
        // through clearEncryptor or setPopEncryptorInit(false) makes the next call initialise it
        // again with the new password.
        if (!popEncryptor.isInit()) {
            popEncryptor.init(password);
        }

        return popEncryptor;
    }

    public void setPopEncryptorInit(boolean isInit) {
        if (popEncryptor != null) {
            popEncryptor.setInit(isInit);
        }
    }

    public void clearEncryptor() {
        if (popEncryptor != null) {
            popEncryptor.setInit(false);
        }
    }
}
