/*
 * Builds and shows two modal AlertDialogs and returns each one already on screen. Cancel gets a
 * null listener in both, so it only closes the dialog. The PIN dialog keeps its EditText in a
 * final local that the OK listener captures, so the typed text is read at the moment OK is pressed
 * rather than when the dialog is built.
 */
package net.oneformapp.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.quatalor.core.R;
import com.quatalor.sync.helper.PinEntryDialogHelper;

public class DialogUtil {

    /**
     * Asks to confirm an action: OK runs the listener, Cancel closes the dialog.
     */
    public static AlertDialog showConfirmationDialog(Context context, String title, String message,
                                                     DialogInterface.OnClickListener okListener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Asks the PIN the imported profile was exported with; OK hands the typed text to the listener.
     */
    public static AlertDialog showImportProfileAuthDialog(Activity activity,
                                                          final PinEntryDialogHelper.PinEntryDialogListener listener) {
        // Final so the anonymous OK listener below can read this field's text when it is clicked.
        final EditText pinText = new EditText(activity);
        // The number class brings up a digits keyboard, and the password variation masks each
        // digit as it is typed.
        pinText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.fillr_import_profile)
                .setMessage(R.string.fillr_import_profile_pin)
                .setView(pinText)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is handed over along with the text; an AlertDialog button
                        // closes its dialog once onClick returns.
                        listener.onPinEntered(pinText.getText().toString(), dialog);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
