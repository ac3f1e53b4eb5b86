/*
 * Formats a Bundle's entries as a single text line for logging.
 */
package com.quatalor.nativeautofill;

import android.os.Bundle;

public final class CommonUtil {

    private CommonUtil() {
    }

    /**
     * The bundle's entries as "Bundle[{key=value, ...}]" for the log; "null" for no bundle.
     */
    public static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder text = new StringBuilder("Bundle[{");
        for (String key : bundle.keySet()) {
            // "Bundle[{" is 8 characters long, so any greater length means an entry is already
            // written and a separator is needed.
            if (text.length() > 8) {
                text.append(", ");
            }
            text.append(key).append('=').append(bundle.get(key));
        }
        return text.append("}]").toString();
    }
}
