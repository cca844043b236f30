/*
 * An immutable value that describes a probe by identifier, name, serial number and type. The
 * Factory builds probes from either an Android BluetoothDevice or a talnolix Device. equals and
 * hashCode cover all four fields, so two probes match only when every field matches.
 */
package com.norvolin.contamination.core.models;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

import talnolix.device.Device;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Probe {

    private final String identifier;
    private final String name;
    private final String serialNumber;
    /**
     * For Bluetooth probes this is BluetoothDevice.getType(); talnolix probes always get 2.
     */
    private final int type;

    public static final Factory Factory = new Factory(null);

    private  Probe(String identifier, String name, String serialNumber, int type) {
        this.identifier = identifier;
        this.name = name;
        this.serialNumber = serialNumber;
        this.type = type;
    }

    @SuppressWarnings("unused")
    public Probe(String identifier, String name, String serialNumber, int type, DefaultConstructorMarker defaultConstructorMarker) {
        this(identifier, name, serialNumber, type);
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Probe)) {
            return false;
        } else {
            Probe otherProbe = (Probe)other;
            // Intrinsics.areEqual compares with equals and treats two nulls as equal.
            if (!Intrinsics.areEqual(identifier, otherProbe.identifier)) {
                return false;
            } else if (!Intrinsics.areEqual(name, otherProbe.name)) {
                return false;
            } else if (!Intrinsics.areEqual(serialNumber, otherProbe.serialNumber)) {
                return false;
            } else {
                return type == otherProbe.type;
            }
        }
    }

    public String getFullName() {
        // Puts the name first and the identifier in parentheses, so name "Probe" with identifier
        // "X1" gives "Probe (X1)".
        return name + " (" + identifier + ")";
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getType() {
        return type;
    }


    @Override
    public int hashCode() {
        // Combines the three strings and the type with multiplier 31, over the same fields equals
        // checks, so equal probes hash alike. All three strings must be non-null, which the
        // Factory's checks enforce.
        int result = identifier.hashCode() * 31 + name.hashCode();
        result = result * 31 + serialNumber.hashCode();
        result = result * 31 + type;
        return result;
    }

    public static final class Factory {
        private Factory() {
        }


        @SuppressWarnings("unused")
        public Factory(DefaultConstructorMarker defaultConstructorMarker) {

        }

        public final Probe fromBluetoothDevice(BluetoothDevice bluetoothDevice) {
            // Kotlin's parameter check fails at once on a null device.
            Intrinsics.checkNotNullParameter(bluetoothDevice, "device");

            String identifier = bluetoothDevice.getAddress();
            Intrinsics.checkNotNullExpressionValue(identifier, "getAddress(...)");
            // A device with no name yet (before discovery has finished) is named by its address.
            String name = bluetoothDevice.getName() != null ? bluetoothDevice.getName() : identifier;
            Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
            // A Bluetooth probe gets a random serial number, so two probes made from the same
            // device differ in serialNumber and are not equal.
            String serialNumber = UUID.randomUUID().toString();
            Intrinsics.checkNotNullExpressionValue(serialNumber, "toString(...)");
            int type = bluetoothDevice.getType();
            return new Probe(identifier, name, serialNumber, type, null);
        }

        public final Probe fromTalnolixDevice(Device device) {
            Intrinsics.checkNotNullParameter(device, "device");

            String identifier = device.getIdentifier();
            Intrinsics.checkNotNullExpressionValue(identifier, "getIdentifier(...)");
            // Named by its address too when the device reports no name.
            String name = device.getDeviceName() != null ? device.getDeviceName() : identifier;
            Intrinsics.checkNotNullExpressionValue(name, "getDeviceName(...)");
            // Unlike the Bluetooth path, the serial comes from the device itself, so probes made
            // from the same device can compare equal.
            String serialNumber = device.getSerialNumber();
            Intrinsics.checkNotNullExpressionValue(serialNumber, "getSerialNumber(...)");
            // The type is fixed at 2 for every probe created from a talnolix device.
            return new Probe(identifier, name, serialNumber, 2, null);
        }
    }
}
