package com.norvolin.contamination.services.receivers

import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver

/**
 * Forwards the push service's results to the receiver set on it.
 */
class QueueReceiver(handler: Handler) : ResultReceiver(handler) {

    var receiver: Receiver? = null

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        // With no receiver set, the result is dropped; it is not kept for a receiver set later.
        receiver?.onReceiveResult(resultCode, resultData)
    }

    companion object {
        fun interface Receiver {
            fun onReceiveResult(resultCode: Int, resultData: Bundle?)
        }
    }
}
