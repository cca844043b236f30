/*
 * A ResultReceiver that turns progress results into a modal ProgressDialog and toasts, then tells
 * an optional Listener. START shows the dialog with its message, and UPDATE replaces the text.
 * FINISH and ERROR close the dialog and may toast. SUCCESS and FAILURE only toast and leave the
 * dialog as it is. Each message is read from the Bundle under the key that matches the result
 * code.
 */
package com.norvolin.contamination.core.services.receivers;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.norvolin.contamination.core.views.ToastMaker;

public class ProgressDialogReceiver extends ResultReceiver {
    private Context context;
    private ProgressDialog dialog;
    private ToastMaker toastMaker;

    /**
     * Pass null to stop the callbacks; the dialog and toast handling still runs.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private Listener listener = null;


    /**
     * onReceiveResult, and with it every dialog and toast call, runs on the given handler's
     * thread.
     */
    public ProgressDialogReceiver(Handler handler, Context context) {
        super(handler);

        this.context = context;

        toastMaker = new ToastMaker(context);

        initProgressDialog();
    }

    private void initProgressDialog() {
        dialog = new ProgressDialog(context);
        // Because the dialog cannot be cancelled, only a FINISH or ERROR result closes it.
        dialog.setCancelable(false);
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
            case Progress.FINISH:
                finish(resultData);
                break;
            case Progress.ERROR:
                error(resultData);
                break;
            case Progress.SUCCESS:
                success(resultData);
                break;
            case Progress.FAILURE:
                failure(resultData);
                break;
            default:
                // Codes outside 0 to 5 throw an exception instead of being ignored.
                throw new IllegalStateException("Not valid resultcode in ProgressDialogReceiver");
        }
    }

    private void start(Bundle resultData) {
        String message = resultData.getString(Progress.MESSAGE_START);
        dialog.setMessage(message);
        dialog.show();

        if (listener != null) listener.onStart();
    }

    private void update(Bundle resultData) {
        String message = resultData.getString(Progress.MESSAGE_UPDATE);
        dialog.setMessage(message);

        if (listener != null) listener.onUpdate();
    }

    private void finish(Bundle resultData) {
        String message = resultData.getString(Progress.MESSAGE_FINISH);
        // A missing finish message becomes empty, which suppresses the success toast.
        if (message == null) message = "";

        this.closeDialog();
        // The success toast appears only when there is no FAILURE entry and the message is
        // non-empty. For example, a FINISH bundle with "Saved" plus a FAILURE entry closes the
        // dialog without any toast.
        if (resultData.getString(Progress.MESSAGE_FAILURE) == null && message.length() > 0) {
            toastMaker.showSuccessToast(message);
        }

        if (listener != null) listener.onFinish();
    }

    private void error(Bundle resultData) {
        String message = resultData.getString(Progress.MESSAGE_ERROR);
        this.closeDialog();
        toastMaker.showErrorToast(message);

        if (listener != null) listener.onError();
    }

    private void success(Bundle resultData) {
        String message = resultData.getString(Progress.MESSAGE_SUCCESS);
        toastMaker.showSuccessToast(message);

        if (listener != null) listener.onSuccess();
    }

    private void failure(Bundle resultData) {
        String message = resultData.getString(Progress.MESSAGE_FAILURE);
        toastMaker.showErrorToast(message);

        if (listener != null) listener.onFailure();
    }

    /**
     * The isShowing check lets FINISH or ERROR arrive before START, or twice in a row, without
     * error.
     */
    private void closeDialog() {
        if (dialog.isShowing()) dialog.dismiss();
    }


    /**
     * One callback for each result code, each called after that code's dialog and toast handling.
     */
    public interface Listener {
        void onStart();

        void onUpdate();

        void onFinish();

        void onError();

        void onSuccess();

        void onFailure();
    }
}
