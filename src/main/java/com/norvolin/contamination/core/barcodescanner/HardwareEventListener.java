/*
 * Lets the EMDK wrapper tell its owner that the EMDK manager closed.
 */
package com.norvolin.contamination.core.barcodescanner;

interface HardwareEventListener {

    void onClosed();
}
