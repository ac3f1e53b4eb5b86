package com.quatalor.sync.helper;

import android.content.DialogInterface;

public class PinEntryDialogHelper {

    /**
     * Told the PIN typed into a PIN entry dialog; the dialog stays open until the listener
     * dismisses it.
     */
    public interface PinEntryDialogListener {
        void onPinEntered(String pinText, DialogInterface dialog);
    }
}
