// Stand-in for the YouTube player library's initialization result, which no registry serves.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class c {

    /** Whether the user can fix the failure; the stand-in's only failure, a missing key, is not. */
    public boolean a() {
        return false;
    }

    public Dialog a(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("The player could not start.").create();
    }
}
