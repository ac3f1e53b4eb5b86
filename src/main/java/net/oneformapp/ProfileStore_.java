package net.oneformapp;

import android.content.Context;

/**
 * The one ProfileStore of the process.
 */
public final class ProfileStore_ extends ProfileStore {

    private static ProfileStore_ instance_;

    private ProfileStore_(Context context) {
        super(context);
    }

    public static synchronized ProfileStore_ getInstance_(Context context) {
        // One per application object: the process's, or each test's own.
        if (instance_ == null || instance_.mContext != context.getApplicationContext()) {
            instance_ = new ProfileStore_(context.getApplicationContext());
        }
        return instance_;
    }
}
