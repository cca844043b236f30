/*
 * A ResultReceiver that forwards every result unchanged to the Receiver set through setReceiver.
 * Results that arrive while no Receiver is set are dropped.
 */
package com.norvolin.contamination.core.services.receivers;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class RequestResultReceiver extends ResultReceiver {

    private Receiver mReceiver;
    public RequestResultReceiver(Handler handler) {
        super(handler);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (mReceiver != null)
            mReceiver.onReceiveResult(resultCode, resultData);

    }

    /**
     * Replaces the current target; passing null makes later results be dropped.
     */
    public void setReceiver(Receiver receiver) {
        mReceiver = receiver;
    }

    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }
}
