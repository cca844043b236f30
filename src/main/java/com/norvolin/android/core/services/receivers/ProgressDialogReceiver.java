/*
 * Turns progress result codes sent to this ResultReceiver into UI feedback. START shows a
 * non-cancelable dialog and UPDATE changes its message. ERROR and FINISH close it, ERROR, FAILURE
 * and SUCCESS show toasts, and FINISH may show a success toast. Each stage reads its message from
 * the Bundle under the matching Progress key and then notifies the optional Listener. Results are
 * delivered through the Handler given to the constructor, so the dialog and toast calls run on
 * that handler's thread.
 */
package com.norvolin.android.core.services.receivers;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.norvolin.android.core.views.ToastMaker;

public class ProgressDialogReceiver extends ResultReceiver {
    private ProgressDialog dialog;
    private Context context;
    private ToastMaker toastMaker;

    /**
     * Null means no listener; every stage checks for it before calling.
     */
    private Listener listener = null;

    public ProgressDialogReceiver(Handler handler, Context context) {
        super(handler);

        this.context = context;
        this.toastMaker = new ToastMaker(this.context);

        initProgressDialog();
    }

    /**
     * The isShowing check lets FINISH or ERROR arrive when the dialog was never shown or is
     * already closed.
     */
    private void closeDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void error(Bundle resultData) {
        String message = resultData.getString(Progress.MESSAGE_ERROR);
        closeDialog();
        toastMaker.showErrorToast(message);
        if (listener != null) listener.onError();
    }

    /**
     * Unlike error, failure leaves the dialog open; a later FINISH or ERROR closes it.
     */
    private void failure(Bundle resultData) {
        String message = resultData.getString(Progress.MESSAGE_FAILURE);
        toastMaker.showErrorToast(message);
        if (listener != null) listener.onFailure();
    }

    private void finish(Bundle resultData) {
        // The "" default lets a bundle without a FINISH message skip the toast instead of failing
        // on length().
        String message = resultData.getString(Progress.MESSAGE_FINISH, "");
        closeDialog();
        // A toast appears only when a finish message exists and the same bundle has no FAILURE
        // entry: {FINISH:"Done"} shows "Done", while {FINISH:"Done", FAILURE:"x"} shows nothing.
        if (resultData.getString(Progress.MESSAGE_FAILURE) == null && message.length() > 0) {
            toastMaker.showSuccessToast(message);
        }
        if (listener != null) listener.onFinish();
    }

    private void initProgressDialog() {
        dialog = new ProgressDialog(context);
        // Not cancelable, so the user can't dismiss it; only ERROR or FINISH close it.
        dialog.setCancelable(false);
    }

    private void start(Bundle resultData) {
        String message = resultData.getString(Progress.MESSAGE_START);
        dialog.setMessage(message);
        dialog.show();
        if (listener != null) listener.onStart();
    }

    private void success(Bundle resultData) {
        String message = resultData.getString(Progress.MESSAGE_SUCCESS);
        toastMaker.showSuccessToast(message);
        if (listener != null) listener.onSuccess();
    }

    private void update(Bundle resultData) {
        String message = resultData.getString(Progress.MESSAGE_UPDATE);
        dialog.setMessage(message);
        if (listener != null) listener.onUpdate();
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case Progress.START:
                start(resultData);
                break;
            case Progress.UPDATE:
                update(resultData);
                break;
            case Progress.ERROR:
                error(resultData);
                break;
            case Progress.FINISH:
                finish(resultData);
                break;
            case Progress.SUCCESS:
                success(resultData);
                break;
            case Progress.FAILURE:
                failure(resultData);
                break;
            default:
                // Codes outside 0 to 5 throw here, whereas Progress.getKey maps them to START.
                throw new IllegalStateException("Not valid resultcode in ProgressDialogReceiver");
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {

        public void onStart();

        public void onUpdate();

        public void onError();

        public void onFinish();

        public void onSuccess();

        public void onFailure();
    }
}
