/*
 * Holds an update's numeric id together with its download state. The no-argument constructor and
 * the mask constructor fill in defaults: id -1 and status NOT_STARTED. The nested Companion only
 * hosts the Status enum and a shared instance.
 */
package com.norvolin.android.core.utils;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DownloadStatus {

    private final long updateId;
    private final Companion.Status updateStatus;

    public long getUpdateId() {
        return updateId;
    }

    public Companion.Status getUpdateStatus() {
        return updateStatus;
    }

    public DownloadStatus(long updateId, Companion.Status updateStatus) {
        this.updateId = updateId;
        this.updateStatus = updateStatus;
    }

    public static final Companion COMPANION = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public enum Status {
            NOT_STARTED,
            IN_PROGRESS,
            READY,
            DISCARDED
        }

    }

    // Default-arguments constructor: mask bit 1 defaults the id, bit 2 the status.
    public DownloadStatus(long updateId, Companion.Status updateStatus, int defaultsMask, DefaultConstructorMarker marker) {
        this((defaultsMask & 1) != 0 ? -1L : updateId, (defaultsMask & 2) != 0 ? Companion.Status.NOT_STARTED : updateStatus);
    }

    public DownloadStatus() {
        // Mask 3 sets both bits, so the passed 0 and null are both replaced. The result has id -1
        // and status NOT_STARTED.
        this(0,null,3,null);
    }
}
