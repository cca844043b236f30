// Stand-in for Zebra's EMDK SDK class com.symbol.emdk.barcode.ScannerConfig (not served by public registries).
package com.symbol.emdk.barcode;

public class ScannerConfig {
    public DecoderParams decoderParams = new DecoderParams();

    public static class DecoderParams {
        public Decoder ean13 = new Decoder();
        public Decoder code39 = new Decoder();
        public Decoder code128 = new Decoder();
    }

    public static class Decoder {
        public boolean enabled;
    }
}
