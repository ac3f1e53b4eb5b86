package net.oneformapp;

import android.content.Context;

/**
 * The one PopEncryptorV2 of the process, the one the profile is encrypted with.
 */
public final class PopEncryptorV2_ extends PopEncryptorV2 {

    private static PopEncryptorV2_ instance_;

    private PopEncryptorV2_() {
    }

    public static synchronized PopEncryptorV2_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new PopEncryptorV2_();
        }
        return instance_;
    }
}
