/*
 * Holds the settings for one barcode scan request: a request code, a header text and a list of
 * data strings, fixed once built. Instances come from the constructors or from Builder.
 * Builder.build passes the builder to the private constructor, which reads its three getters. Both
 * routes end in the public three-argument constructor, which rejects a null header or list and
 * stores both as given, so later changes to the caller's list show through getData and hasData.
 */
package com.norvolin.android.core.barcodescan;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;

/**
 * Scanner parameters.
 *
 * @property requestCode Request code
 * @property header Optional header
 * @property data Data items
 */
public final class ScannerParameters {
    private final int requestCode;
    private final String header;
    private final List<String> data;

    public final List<String> getData() {
        return this.data;
    }

    public final String getHeader() {
        return this.header;
    }

    public final int getRequestCode() {
        return this.requestCode;
    }

    public final boolean hasData() {
        // False for an empty list, which is what both the Builder and the masked constructor
        // supply by default.
        return !this.data.isEmpty();
    }

    public final boolean hasHeader() {
        // Blank means empty or whitespace only, so a header of three spaces counts as absent, as
        // does the Builder's default.
        return !StringsKt.isBlank(this.header);
    }

    private ScannerParameters(Builder builder) {
        this(builder.getRequestCode(), builder.getHeader(), builder.getData());
    }

    public ScannerParameters(int requestCode, String header, List<String> data) {
        Intrinsics.checkParameterIsNotNull(header, "header");
        Intrinsics.checkParameterIsNotNull(data, "data");
        this.requestCode = requestCode;
        this.header = header;
        this.data = data;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public ScannerParameters(int requestCode, String header, List data, int mask, DefaultConstructorMarker marker) {
        // Example: mask 2 keeps requestCode and data but replaces header with an empty string;
        // mask 5 replaces the request code and the list.
        this((mask & 1) != 0 ? BarcodeScanActivity.REQUEST_BARCODE_SCAN : requestCode,
                (mask & 2) != 0 ? "" : header,
                (mask & 4) != 0 ? new ArrayList() : data);
    }

    public ScannerParameters() {
        // Mask 7 sets all three bits, so the arguments passed here are ignored and every field
        // takes its default.
        this(0, null, null, 7, null);
    }

    public ScannerParameters(Builder builder, DefaultConstructorMarker marker) {
        this(builder);
    }

    public static final class Builder {
        private int requestCode = BarcodeScanActivity.REQUEST_BARCODE_SCAN;
        private String header = "";
        private List<String> data = new ArrayList<>();

        public final ScannerParameters build() {
            return new ScannerParameters(this);
        }

        public final int getRequestCode() {
            return this.requestCode;
        }

        public final String getHeader() {
            return this.header;
        }

        public final Builder data(List<String> data) {
            Intrinsics.checkParameterIsNotNull(data, "data");
            this.data = data;
            return this;
        }

        public final Builder requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public final Builder header(String header) {
            Intrinsics.checkParameterIsNotNull(header, "header");
            this.header = header;
            return this;
        }

        public final List<String> getData() {
            return this.data;
        }
    }
}
