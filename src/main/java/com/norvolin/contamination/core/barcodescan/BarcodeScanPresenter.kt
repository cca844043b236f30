/*
 * Keeps the scanned codes in a list with no repeats, and sends camera decoder results and typed
 * codes down one shared path. Camera results first have their format matched against the
 * supported-format pattern. Each accepted code goes to the top of the list, where the view scrolls
 * to it and the beep plays. Unless continuous scanning is on, the view is then finished. The view
 * and beep manager are optional: if they were never set, that feedback is skipped while the list
 * still changes.
 */
package com.norvolin.contamination.core.barcodescan

import com.google.zxing.ResultPoint
import com.google.zxing.client.android.BeepManager
import com.journeyapps.barcodescanner.BarcodeResult

class BarcodeScanPresenter : BarcodeScanContract.Presenter {
    override var title: String? = ""

    private var view: BarcodeScanContract.View? = null
    private var beepManager: BeepManager? = null

    override var emdkScan: Boolean = false
    override var continuousScan: Boolean = false
    override var flash: Boolean = false
    override var paused: Boolean = false

    /**
     * Hands out a copy, so callers cannot change the internal list through it.
     */
    override val results: ArrayList<String>
        get() = ArrayList(items)

    private var items: MutableList<String> = ArrayList()

    override fun attachView(view: BarcodeScanContract.View) {
        this.view = view
    }

    override fun setBeepManager(beepManager: BeepManager) {
        this.beepManager = beepManager
    }

    /**
     * Merges rather than replaces: the items already held are appended to the incoming list, which
     * then becomes the backing list. With [A] held and [B] passed in, the result is [B, A]. Later
     * additions show up in the caller's list too.
     */
    override fun setItems(items: MutableList<String>?) {
        items?.let { addExistingItems(it) }
        items?.let { this.items = it }
    }

    /**
     * Codes already held are dropped with no feedback. The index must lie in 0..size or add
     * throws.
     */
    override fun addItem(index: Int, item: String, silent: Boolean) {
        if (items.contains(item))
            return

        items.add(index, item)

        if (!silent) {
            view?.scrollToPosition(index)
            beepManager?.playBeepSoundAndVibrate()
        }
    }

    /**
     * Appends at the end with no scroll or beep.
     */
    override fun addItems(newItems: ArrayList<String>) {
        newItems
            .filter { !items.contains(it) }
            .forEach { items.add(it) }
    }

    private fun addExistingItems(list: MutableList<String>) = items.forEach { list.add(it) }

    override fun barcodeResult(result: BarcodeResult?) {
        if (isSupportedBarcode(result))
            onBarcodeResult(result?.text)
    }

    private fun isSupportedBarcode(result: BarcodeResult?): Boolean {
        // A null result or format gives false rather than a match.
        return result?.barcodeFormat?.toString()?.matches(BarcodeScanContract.SUPPORTED_BARCODE_FORMATS.toRegex()) ?: false
    }

    override fun onDeleteButtonClicked(index: Int) {
        // The removed code and its old index go to the view so an undo can put it back in the same
        // place.
        view?.showUndoRemoveSnackbar(items.removeAt(index), index)
    }

    override fun onBarcodeScanResult(s: String?) {
        onBarcodeResult(s)
    }

    private fun onBarcodeResult(s: String?) {
        // Blank codes and repeats are ignored, and the list stays as it was.
        if (isUniqueValidCode(s) && s != null) {
            addItem(0, s)

            if (!continuousScan)
                onScanCompleted()
        }
    }

    private fun isUniqueValidCode(s: String?): Boolean {
        return (!s.isNullOrBlank() && !items.contains(s))
    }

    override fun onScanCompleted() {
        view?.finish()
    }

    override fun possibleResultPoints(points: MutableList<ResultPoint>?) {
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

    override fun onKeyboardInputFinished() {
        view?.showBottomToolbar()
    }
}
