package com.norvolin.contamination.core.barcodescan;

/**
 * Implemented by the activity that hosts a scan fragment; AbstractScanFragment refuses to attach
 * to any other context.
 */
public interface BarcodeActionFragmentHost {
    BarcodeScanContract.Presenter getPresenter();
    void onFragmentActionCompleted();
    void showBottomToolbar();
}
