package com.norvolin.contamination.core.views.widgets;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Modal progress dialog with a message; dismiss does nothing when it is not showing.
 */
public class LoadingDialog {
    private final ProgressDialog dialog;

    public LoadingDialog(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
    }

    /**
     * Shows the dialog, or only changes its message when it is already showing.
     */
    public void show(String message) {
        dialog.setMessage(message);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
