package net.oneformapp.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quatalor.core.FillrSchemaConfig;

public class HelperFunctions {

    /**
     * Hides the soft keyboard from the activity's focused view, if any.
     */
    public static void hideKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    /**
     * The version of the bundled schema, the one the mapping server is asked for.
     */
    public static String getSchemaVersion(Context context) {
        return FillrSchemaConfig.schema.getVersion();
    }
}
