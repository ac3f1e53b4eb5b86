package com.quatalor.core;

import android.content.Context;
import android.util.Log;

/**
 * Reports exceptions the SDK catches. The reports go to the log, tagged with the package of the
 * app that set the provider up.
 */
public class ErrorReportHandler {

    private static final String TAG = "ErrorReportHandler";
    private static String sReporter = "unknown";

    public static void initProvider(Context context) {
        sReporter = context.getPackageName();
    }

    public static void reportException(Throwable throwable) {
        Log.e(TAG, "Exception reported by " + sReporter, throwable);
    }
}
