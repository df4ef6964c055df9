package com.solritor.phone.util;

import android.app.Activity;
import android.app.ProgressDialog;

import com.solritor.phone.R;

/**
 * One app-wide modal "loading" dialog. A new show replaces the one already shown; dismiss may be
 * called any number of times.
 */
public final class ProgressDialogUtil {
    private ProgressDialogUtil() {}

    /**
     * Static, so the last shown dialog, and through it its activity, stays referenced until
     * dismissProgressDialog runs.
     */
    private static ProgressDialog dialog;

    public static void showProgressDialog(Activity activity) {
        // Dismissing first keeps at most one dialog alive, even when this activity turns out to be
        // finishing.
        dismissProgressDialog();
        if (activity.isFinishing()) {
            return;
        }
        dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.progress_dialog_loading));
        // Back still cancels it, so a request that never answers cannot lock the screen.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void dismissProgressDialog() {
        if (dialog == null) {
            return;
        }
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            // The dialog's window is gone with its activity.
            e.printStackTrace();
        }
        // Cleared even when dismiss threw, so the next call starts without a stale dialog.
        dialog = null;
    }
}
