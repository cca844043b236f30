// Stand-in for Zebra's EMDK SDK class com.symbol.emdk.barcode.ScannerException (not served by public registries).
package com.symbol.emdk.barcode;

public class ScannerException extends Exception {
    public ScannerException(String message) {
        super(message);
    }
}
