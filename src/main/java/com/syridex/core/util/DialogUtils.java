/*
 * Wraps a view the caller built in a Dialog with no title and a transparent window background,
 * attaches the dismiss listener, shows it at once and returns it so the caller can close it later.
 */
package com.syridex.core.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

/**
 * Shows a view as a plain dialog (no title, transparent frame).
 */
public class DialogUtils {

    public static Dialog show(Activity activity, View content, DialogInterface.OnDismissListener onDismiss) {
        Dialog dialog = new Dialog(activity);
        // This has to come before setContentView, because Android throws if a window feature is
        // requested after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setOnDismissListener(onDismiss);
        dialog.show();
        return dialog;
    }
}
