/*
 * show builds, fills and displays the dialog in one call and returns it, so the caller holds the
 * handle it needs to dismiss it.
 */
package com.dralevia.project.quppee.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;

import com.dralevia.project.quppee.R;

/**
 * A spinner with a message, shown while a call is running; callers dismiss it.
 */
public class ProgressHUD extends Dialog {

    public ProgressHUD(Context context) {
        super(context);
    }

    public static ProgressHUD show(Context context, CharSequence message, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        ProgressHUD dialog = new ProgressHUD(context);
        // The title feature has to be requested before setContentView, otherwise Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_hud);
        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        txtMessage.setText(message);
        dialog.setCancelable(cancelable);
        // The cancel listener runs when the dialog is cancelled, which the user can do only if
        // cancelable is true.
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
