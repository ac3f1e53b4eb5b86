package net.oneformapp.preferences;

import android.content.Context;

/**
 * The one AuthenticationStore of the process.
 */
public final class AuthenticationStore_ extends AuthenticationStore {

    private static AuthenticationStore_ instance_;
    private static Context instanceContext_;

    private AuthenticationStore_(Context context) {
        super(context);
    }

    public static synchronized AuthenticationStore_ getInstance_(Context context) {
        // One per application object: the process's, or each test's own.
        if (instance_ == null || instanceContext_ != context.getApplicationContext()) {
            instanceContext_ = context.getApplicationContext();
            instance_ = new AuthenticationStore_(instanceContext_);
        }
        return instance_;
    }
}
