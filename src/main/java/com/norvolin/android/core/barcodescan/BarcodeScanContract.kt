/*
 * Declares the view and presenter roles for the barcode scanning screen. The presenter owns the
 * code list, the mode flags and the scan callbacks, and it drives the screen through the View
 * methods.
 */
package com.norvolin.android.core.barcodescan

import com.google.zxing.client.android.BeepManager
import com.journeyapps.barcodescanner.BarcodeCallback
import com.norvolin.android.core.DeletableListPresenter
import com.norvolin.android.core.barcodescanner.BarcodeScannerListener

class BarcodeScanContract {

    companion object {
        /**
         * Used as a regex that must match the whole format name, so a format passes only if it
         * equals one alternative: CODE_39 passes, CODE_93 does not.
         */
        const val SUPPORTED_BARCODE_FORMATS = "CODE_128|CODE_39|EAN_13"
        const val XCOVER3_ACTION_KEY = 1015
    }

    interface View {
        fun showBottomToolbar()
        fun showUndoRemoveSnackbar(result: String, position: Int)
        fun flashOn()
        fun flashOff()
        fun pause()
        fun resume()
        fun finish()
        fun scrollToPosition(index: Int)
    }

    interface Presenter : DeletableListPresenter<String>, BarcodeCallback,
        BarcodeScannerListener {
        fun setBeepManager(beepManager: BeepManager)
        var flash: Boolean
        var paused: Boolean
        var continuousScan: Boolean
        var emdkScan: Boolean
        fun onFlashButtonClicked()
        fun onPauseButtonClicked()
        fun onScanCompleted()
        fun onKeyboardInputFinished()
        fun addItems(item: ArrayList<String>)
        /**
         * silent true adds the code without scrolling or beeping.
         */
        fun addItem(position: Int, item: String, silent: Boolean = false)
        val results: ArrayList<String>
        fun attachView(view: BarcodeScanContract.View)
        var title: String?
    }
}
