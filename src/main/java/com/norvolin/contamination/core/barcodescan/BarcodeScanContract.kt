/*
 * Defines the view and presenter pair for the scan screen. The presenter manages a deletable list
 * of code strings and receives scans from both the camera decoder callback and the hardware
 * scanner listener. It tells the view to pause, resume, scroll, switch the flash or finish.
 */
package com.norvolin.contamination.core.barcodescan

import com.norvolin.contamination.core.DeletableListPresenter
import com.norvolin.contamination.core.barcodescanner.BarcodeScannerListener
import com.google.zxing.client.android.BeepManager
import com.journeyapps.barcodescanner.BarcodeCallback

class BarcodeScanContract {

    interface View {

        fun resume()

        fun pause()

        fun scrollToPosition(position: Int)

        fun showUndoRemoveSnackbar(item: String, position: Int)

        fun showBottomToolbar()

        fun flashOn()

        fun flashOff()

        fun finish()
    }

    interface Presenter : DeletableListPresenter<String>, BarcodeCallback, BarcodeScannerListener {

        fun attachView(view: View)

        var title: String?

        var continuousScan: Boolean

        var paused: Boolean

        var flash: Boolean

        // Scan with the EMDK hardware scanner instead of the camera
        var emdkScan: Boolean

        /**
         * When silent is false, the view is expected to scroll to the new position.
         */
        fun addItem(position: Int, item: String, silent: Boolean = false)

        fun addItems(items: ArrayList<String>)

        /**
         * Returns the collected codes. The activity uses them as the result extra and the saved
         * state.
         */
        val results: ArrayList<String>

        fun setBeepManager(beepManager: BeepManager)

        fun onKeyboardInputFinished()

        fun onPauseButtonClicked()

        fun onFlashButtonClicked()

        fun onScanCompleted()
    }

    companion object {
        /**
         * Lists zxing barcode format names separated by pipes in a single string.
         */
        const val SUPPORTED_BARCODE_FORMATS = "CODE_128|CODE_39|EAN_13"

        const val XCOVER3_ACTION_KEY = 1015
    }
}
