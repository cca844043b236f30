/*
 * Models a Bluetooth probe as an immutable value that is built only through the Factory, either
 * from an Android BluetoothDevice or from a d_2 device. Both factory methods fall back to the
 * identifier when no name is reported. They pass a null marker to the public constructor, which
 * delegates to the private one. Equality and hashCode use all four fields, so probes built from
 * the same device can still differ by serial number.
 */
package com.norvolin.android.core.models;

import android.bluetooth.BluetoothDevice;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import g.a.a.a.d_2;

import java.util.UUID;

/**
 * Defines all the attributes of a connected Bluetooth probe.
 */
@SuppressWarnings("unused")
public final class Probe {

    /**
     * Single shared Factory instance, made through the constructor that takes a marker argument
     * because the no-argument constructor is private.
     */
    public static final Factory Factory = new Factory(null);

    private final String identifier;
    private final String name;
    private final String serialNumber;
    private final int type;

    private Probe(String identifier, String name, String serialNumber, int type) {
        this.identifier = identifier;
        this.name = name;
        this.serialNumber = serialNumber;
        this.type = type;
    }

    public final String getFullName() {
        // For name "Probe" and identifier "id1" this gives "Probe (id1)".
        return this.name + " (" + this.identifier + ')';
    }

    public final String getIdentifier() {
        return this.identifier;
    }

    public final String getName() {
        return this.name;
    }

    public final String getSerialNumber() {
        return this.serialNumber;
    }

    public final int getType() {
        return this.type;
    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * Instantiates a {@link Probe} by the specified Android {@link BluetoothDevice} device.
         *
         * @param device Android {@link BluetoothDevice} device
         * @return a {@link Probe} instance
         */
        public final Probe fromBluetoothDevice(BluetoothDevice device) {
            Intrinsics.checkParameterIsNotNull(device, "device");
            String address = device.getAddress();
            Intrinsics.checkExpressionValueIsNotNull(address, "device.address");
            // A device with no name yet is named by its address.
            String name = device.getName() != null ? device.getName() : address;
            Intrinsics.checkExpressionValueIsNotNull(name, "device.name");
            // The serial number is a fresh random UUID on every call, so two Probes made from the
            // same BluetoothDevice differ and are not equal.
            String serialNumber = UUID.randomUUID().toString();
            Intrinsics.checkExpressionValueIsNotNull(serialNumber, "UUID.randomUUID().toString()");
            return new Probe(address, name, serialNumber, device.getType(), null);
        }

        /**
         * Instantiates a {@link Probe} by the specified Talnolix device.
         *
         * @param device Talnolix {@link d_2}
         * @return a {@link Probe} instance
         */
        public final Probe fromTalnolixDevice(d_2 device) {
            Intrinsics.checkParameterIsNotNull(device, "device");
            String identifier = device.b();
            Intrinsics.checkExpressionValueIsNotNull(identifier, "device.identifier");
            // Named by its address too when the device reports no name.
            String deviceName = device.e() != null ? device.e() : identifier;
            Intrinsics.checkExpressionValueIsNotNull(deviceName, "device.deviceName");
            String serialNumber = device.a();
            Intrinsics.checkExpressionValueIsNotNull(serialNumber, "device.serialNumber");
            // Every probe from this source gets type 2, while Bluetooth probes take their type
            // from the device.
            return new Probe(identifier, deviceName, serialNumber, 2, null);
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    public boolean equals(Object other) {
        // Starts as true and is cleared at the first field that differs; Intrinsics.areEqual
        // compares with equals and accepts nulls.
        boolean isEqual = true;
        if (this == other) {
            isEqual = true;
        } else if (!(other instanceof Probe)) {
            isEqual = false;
        } else {
            if (!Intrinsics.areEqual(this.identifier, ((Probe) other).identifier)) {
                isEqual = false;
            } else if (!Intrinsics.areEqual(this.name, ((Probe) other).name)) {
                isEqual = false;
            } else if (!Intrinsics.areEqual(this.serialNumber, ((Probe) other).serialNumber)) {
                isEqual = false;
            } else {
                if (this.type != ((Probe) other).type) {
                    isEqual = false;
                }
            }
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, so equal probes share a hash; with field
        // hashes 1, 2, 3 and type 4 the result is ((1*31+2)*31+3)*31+4 = 31810, and large values
        // wrap around in int arithmetic.
        return ((((this.identifier.hashCode() * 31) + this.name.hashCode()) * 31) + this.serialNumber.hashCode()) * 31 + this.type;
    }

    /**
     * Used by the Factory methods, which pass null as the marker; the marker is ignored.
     */
    public Probe(String identifier, String name, String serialNumber, int type, DefaultConstructorMarker marker) {
        this(identifier, name, serialNumber, type);
    }
}
