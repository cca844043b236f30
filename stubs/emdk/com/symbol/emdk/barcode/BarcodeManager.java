// Stand-in for Zebra's EMDK SDK class com.symbol.emdk.barcode.BarcodeManager (not served by public registries).
package com.symbol.emdk.barcode;

public class BarcodeManager {
    public enum DeviceIdentifier { DEFAULT }

    private Scanner scanner;

    public BarcodeManager() {
    }

    public Scanner getDevice(DeviceIdentifier deviceIdentifier) {
        if (scanner == null || scanner.isReleased())
            scanner = new Scanner();
        return scanner;
    }

    /** Called by EMDKManager.release: frees the device. */
    public void release() {
        if (scanner != null)
            scanner.releaseQuietly();
        scanner = null;
    }
}
