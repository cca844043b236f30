package com.norvolin.contamination.core.barcodescan

/**
 * Implemented by the activity that hosts a scan fragment; AbstractScanFragment refuses to attach
 * to any other context.
 */
interface BarcodeActionFragmentHost {
    val presenter: BarcodeScanContract.Presenter
    fun onFragmentActionCompleted()
    fun showBottomToolbar()
}
