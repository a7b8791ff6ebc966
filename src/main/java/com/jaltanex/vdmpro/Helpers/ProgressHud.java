/*
 * Builds a ProgressDialog through one factory that sets the title, indeterminate mode,
 * cancelability and cancel listener, then shows it. The constructor is private, so create is the
 * only way to get one.
 */
package com.jaltanex.vdmpro.Helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A small modal progress dialog.
 */
public class ProgressHud extends ProgressDialog {

    private ProgressHud(Context context) {
        super(context);
    }

    public static ProgressHud create(Context context, CharSequence title, boolean indeterminate,
                                     boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressHud hud = new ProgressHud(context);
        hud.setTitle(title);
        hud.setIndeterminate(indeterminate);
        hud.setCancelable(cancelable);
        hud.setOnCancelListener(cancelListener);
        // Already on screen when returned; the caller keeps it in order to dismiss it.
        hud.show();
        return hud;
    }
}
