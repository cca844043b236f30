/*
 * Holds a download id and its progress state, one of the four values of the nested Status enum.
 * The no-argument and masked constructors both end in the two-argument one, which fills any
 * omitted value with its default: id -1 and status NOT_STARTED.
 */
package com.norvolin.contamination.core.utils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public final class DownloadStatus {

    public DownloadStatus() {
        // Mask 3 sets both bits, so the 0 and null passed here are replaced, giving id -1 and
        // status NOT_STARTED.
        this(0, null, 3, null);
    }

    public DownloadStatus(long updateId, Companion.Status updateStatus) {
        super();
        this.updateId = updateId;
        this.updateStatus = updateStatus;
    }

    // Uses the default value for every argument whose bit is set in the mask.
    public DownloadStatus(
            long updateId,
            Companion.Status updateStatus,
            int mask,
            DefaultConstructorMarker marker) {
        // Bit 1 selects the default id and bit 2 the default status. For example, mask 2 with id 7
        // gives id 7 and NOT_STARTED.
        this((mask & 1) != 0 ? -1L : updateId,
                (mask & 2) != 0 ? Companion.Status.NOT_STARTED : updateStatus);
    }

    private final long updateId;


    private final Companion.Status updateStatus;

    public final long getUpdateId() {
        return this.updateId;
    }


    public final Companion.Status getUpdateStatus() {
        return this.updateStatus;
    }

    public static final Companion INSTANCE = new Companion(null);

    public static final class Companion {

        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public static enum Status {
            NOT_STARTED,
            IN_PROGRESS,
            READY,
            DISCARDED;

            private static final EnumEntries<Status> ENTRIES = EnumEntriesKt.enumEntries(values());

            public static EnumEntries<Status> getEntries() {
                return ENTRIES;
            }
        }
    }
}
