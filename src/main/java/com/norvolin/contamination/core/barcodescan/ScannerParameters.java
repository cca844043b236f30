/*
 * Holds the settings a barcode scan starts with: an int request code, a header string and a list
 * of strings. Values arrive either straight through the constructors or through the Builder, whose
 * fields start at the same defaults the no-arg constructor picks: REQUEST_BARCODE_SCAN, an empty
 * header and a new empty list. build() copies the builder's current values into a new instance.
 * hasData and hasHeader let callers check whether the list has entries and whether the header has
 * visible text.
 */
package com.norvolin.contamination.core.barcodescan;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ScannerParameters {

    private final int requestCode;

    private final String header;

    /**
     * Stored as given, not copied, so later changes the caller makes to the same list show up in
     * getData and hasData.
     */
    private final List<String> data;

    public ScannerParameters() {
        this(0, null, null, 7, null);
    }

    public ScannerParameters(final int requestCode, final String header, final List<String> data) {
        // A null header or list is rejected here, before any field is assigned.
        Intrinsics.checkNotNullParameter(header, "header");
        Intrinsics.checkNotNullParameter(data, "data");

        this.requestCode = requestCode;
        this.header = header;
        this.data = data;
    }

    /**
     * Bit flags in mask choose defaults: bit 1 gives request code REQUEST_BARCODE_SCAN, bit 2 an
     * empty header, bit 4 a new empty list. The no-arg constructor passes 7, so all three defaults
     * apply.
     */
    public ScannerParameters(int requestCode, String header, List data, int mask, DefaultConstructorMarker marker) {
        this(
                (mask & 1) != 0 ? BarcodeScanActivity.REQUEST_BARCODE_SCAN : requestCode,
                (mask & 2) != 0 ? "" : header,
                (mask & 4) != 0 ? new ArrayList() : data);
    }

    private ScannerParameters(final Builder builder) {
        // The instance takes the builder's list reference, so a builder and every instance built
        // from it share one list until data() swaps in another.
        this(builder.getRequestCode(), builder.getHeader(), builder.getData());
    }

    public ScannerParameters(Builder builder, DefaultConstructorMarker defaultConstructorMarker) {
        this(builder);
    }

    public final List<String> getData() {
        return data;
    }

    public final String getHeader() {
        return header;
    }

    public final int getRequestCode() {
        return requestCode;
    }

    public final boolean hasData() {
        // Only checks for entries, so a list holding a single "" still counts as having data.
        return !data.isEmpty();
    }

    public final boolean hasHeader() {
        // Uses a blank check rather than an empty check, so a header of only spaces, such as "  ",
        // reports no header.
        return !StringsKt.isBlank(header);
    }

    /**
     * Each setter returns this so calls can be chained. build() can be called repeatedly, and each
     * call yields a new instance holding the current values.
     */
    public static final class Builder {

        private int requestCode = BarcodeScanActivity.REQUEST_BARCODE_SCAN;

        private String header = "";

        private List<String> data = new ArrayList<>();

        public final ScannerParameters build() {
            return new ScannerParameters(this, null);
        }

        public final Builder data(final List<String> data) {
            Intrinsics.checkNotNullParameter(data, "data");

            this.data = data;

            return this;
        }

        public final List<String> getData() {
            return data;
        }

        public final String getHeader() {
            return header;
        }

        public final int getRequestCode() {
            return requestCode;
        }

        public final Builder header(final String header) {
            Intrinsics.checkNotNullParameter(header, "header");

            this.header = header;

            return this;
        }

        public final Builder requestCode(final int requestCode) {
            this.requestCode = requestCode;

            return this;
        }

    }
}
