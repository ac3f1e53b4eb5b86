package net.oneformapp.schema;

import android.content.Context;

/**
 * The one Schema of the process.
 */
public final class Schema_ extends Schema {

    private static Schema_ instance_;
    private static Context instanceContext_;

    private Schema_(Context context) {
        super(context);
    }

    public static synchronized Schema_ getInstance_(Context context) {
        // One per application object: the process's, or each test's own.
        if (instance_ == null || instanceContext_ != context.getApplicationContext()) {
            instanceContext_ = context.getApplicationContext();
            instance_ = new Schema_(instanceContext_);
        }
        return instance_;
    }
}
