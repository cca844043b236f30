/*
 * A simpler ResultReceiver that shows each progress message as a short Toast, with no dialog and
 * no listener. It accepts only START, UPDATE, FINISH and ERROR, and it reads each message under
 * the key matching its code.
 */
package com.norvolin.contamination.core.services.receivers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.widget.Toast;

public class ProgressReceiver extends ResultReceiver {
    private Context context;

    /**
     * The context is kept only for building toasts.
     */
    public ProgressReceiver(Handler handler, Context context) {
        super(handler);

        this.context = context;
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
            // SUCCESS (4) and FAILURE (5) are not accepted here and throw, unlike in
            // ProgressDialogReceiver.
            default:
                throw new IllegalStateException("Not valid resultcode in ProgressReceiver");
        }
    }

    private void start(Bundle resultData) {
        String message = resultData.getString(Progress.MESSAGE_START);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    private void update(Bundle resultData) {
        String message = resultData.getString(Progress.MESSAGE_UPDATE);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    private void finish(Bundle resultData) {
        String message = resultData.getString(Progress.MESSAGE_FINISH);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    private void error(Bundle resultData) {
        String message = resultData.getString(Progress.MESSAGE_ERROR);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
