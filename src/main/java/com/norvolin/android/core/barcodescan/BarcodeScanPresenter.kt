/*
 * Keeps the scanned codes and the flash, pause and mode flags for the scan screen. Codes arrive
 * either from the camera decoder through barcodeResult, which filters by format, or from the
 * scanner listener through onBarcodeScanResult. Both paths drop blank and repeated codes, insert
 * new codes at the top and, in single-scan mode, finish at once. Calls to the view and the beep
 * manager are skipped until attachView and setBeepManager supply them.
 */
package com.norvolin.android.core.barcodescan

import com.google.zxing.ResultPoint
import com.google.zxing.client.android.BeepManager
import com.journeyapps.barcodescanner.BarcodeResult

class BarcodeScanPresenter : BarcodeScanContract.Presenter {

        private var beepManager: BeepManager? = null
        private var view: BarcodeScanContract.View? = null
        override var flash=false
        override var paused=false
        override var continuousScan=false
        override var emdkScan=false
        override var title: String? = ""

        override fun attachView(view: BarcodeScanContract.View) {
            this.view = view
        }

        override fun setBeepManager(beepManager: BeepManager) {
            this.beepManager = beepManager
        }

        override fun onFlashButtonClicked() {
            flash = !flash
            if (flash) {
                view?.flashOn()
            } else {
                view?.flashOff()
            }
        }

        override fun onPauseButtonClicked() {
            paused = !paused
            if (paused) {
                view?.pause()
            } else {
                view?.resume()
            }
        }

        override fun onScanCompleted() {
            view?.finish()
        }

        /*
         * Called from the scanner after successful barcode read.
         */
        override fun barcodeResult(barcode: BarcodeResult?) {
            // A null barcode or null format makes the comparison false, so the result is ignored.
            if (isSupportedBarcode(barcode)) {
                onBarcodeResult(barcode?.text)
            }
        }

        override fun onBarcodeScanResult(text: String?) {
            onBarcodeResult(text)
        }

        /**
         * In single mode, a repeated code is ignored and scanning goes on. The first new code is
         * added, and then the view is asked to finish.
         */
        private fun onBarcodeResult(text: String?) {
            if (isUniqueValidCode(text)) {
                text?.let {
                    addItem(0, it)
                    if (!continuousScan) {
                        onScanCompleted()
                    }
                }
            }
        }

        /**
         * The current items are appended to the given list, which then becomes the backing list.
         * For example, items [A] and setItems([B]) give [B, A].
         */
        override fun setItems(items: MutableList<String>?) {
            items?.let {
                addExistingItems(it)
                this.items = it
            }
        }

        /**
         * Position 0 puts the newest code first. A duplicate returns before any scroll or beep.
         */
        override fun addItem(position: Int, item: String, silent: Boolean) {
            if (items.contains(item)) return // Don't add duplicates
            items.add(position, item)
            if (!silent) {
                view?.scrollToPosition(position)
                beepManager?.playBeepSoundAndVibrate()
            }
        }

        override fun onKeyboardInputFinished() {
            view?.showBottomToolbar()
        }

        override fun onDeleteButtonClicked(position: Int) {
            view?.showUndoRemoveSnackbar(items.removeAt(position), position)
        }

        /*
         * Result points are not used.
         */
        override fun possibleResultPoints(list: MutableList<ResultPoint>?) {}

    private fun isSupportedBarcode(barcode: BarcodeResult?) =
        barcode?.barcodeFormat?.toString()?.matches(Regex(BarcodeScanContract.SUPPORTED_BARCODE_FORMATS)) == true

        private fun addExistingItems(list: MutableList<String>) {
            for (s in items) {
                list.add(s)
            }
        }

        /**
         * Each value is checked against the list as it stood at the start of the call, and new
         * values are appended at the end.
         */
        override fun addItems(newItems: ArrayList<String>) {
            val filteredItems = ArrayList<String>()
            for (s in newItems) {
                if (!items.contains(s)) filteredItems.add(s)
            }
            for (s in filteredItems) {
                items.add(s)
            }
        }

        /**
         * A copy, with scanned codes newest first and preset codes after them. In continuous mode,
         * preset [A, B] followed by scans C and D gives [D, C, A, B].
         */
        override val results: ArrayList<String>
            get() = ArrayList(items)

        private var items = mutableListOf<String>()

        private fun isUniqueValidCode(item: String?) =
            item != null && item.isNotBlank() && !items.contains(item)
    }
