// Stand-in for Zebra's EMDK SDK class com.symbol.emdk.barcode.ScanDataCollection (not served by public registries).
package com.symbol.emdk.barcode;

import java.util.ArrayList;

public class ScanDataCollection {
    public enum LabelType { EAN13, CODE39, CODE128, QRCODE, UNDEFINED }

    private final ArrayList<ScanData> scanData = new ArrayList<>();

    public ArrayList<ScanData> getScanData() {
        return scanData;
    }

    public static class ScanData {
        private final String data;
        private final LabelType labelType;
        private final String timeStamp;

        public ScanData(String data, LabelType labelType, String timeStamp) {
            this.data = data;
            this.labelType = labelType;
            this.timeStamp = timeStamp;
        }

        public String getData() {
            return data;
        }

        public LabelType getLabelType() {
            return labelType;
        }

        public String getTimeStamp() {
            return timeStamp;
        }
    }
}
