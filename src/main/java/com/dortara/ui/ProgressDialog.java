/*
 * Subclasses the framework progress dialog so the static builder can return this type. The builder
 * sets title, message, indeterminate mode, cancelability and cancel listener on a new dialog, then
 * shows it.
 */
package com.dortara.ui;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The framework's progress dialog, with a factory that returns this type.
 */
public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context) {
        super(context);
    }

    /**
     * Same as the framework's six-argument show.
     */
    public static ProgressDialog showIndeterminate(Context context, CharSequence title, CharSequence message,
                                                   boolean indeterminate, boolean cancelable,
                                                   DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        // The dialog is shown before it is returned, so the caller holds a visible dialog and must
        // dismiss it itself.
        dialog.show();
        return dialog;
    }
}
