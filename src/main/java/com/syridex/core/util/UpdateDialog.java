/*
 * Builds and shows an AlertDialog from a VersionInfo: a fixed label plus the version name as the
 * title, the description as the message, and a later button that only closes the dialog. The
 * update button appears only when a url is present, and it hands that url to whatever app handles
 * ACTION_VIEW. The shown dialog is kept in a field so dismiss can close it.
 */
package com.syridex.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.syridex.core.bean.VersionInfo;

/**
 * Tells about a newer version: its name and notes, with a button that opens its download url.
 */
public class UpdateDialog {

    private final Activity activity;
    private final VersionInfo info;
    private AlertDialog dialog;

    public UpdateDialog(Activity activity, VersionInfo info) {
        this.activity = activity;
        this.info = info;
    }

    public void show() {
        // A finishing activity gets no dialog, and the field keeps its previous value, which is
        // null if show never ran.
        if (activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + (info.version_name == null ? "" : info.version_name))
                .setMessage(info.description)
                .setNegativeButton("以后再说", null);
        if (!TextUtils.isEmpty(info.url)) {
            builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.url)));
                }
            });
        }
        dialog = builder.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
