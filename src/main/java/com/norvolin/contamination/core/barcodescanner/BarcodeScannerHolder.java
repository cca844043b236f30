/*
 * A final class declared with no fields, methods or constructors.
 */
package com.norvolin.contamination.core.barcodescanner;

public final class BarcodeScannerHolder {
}
