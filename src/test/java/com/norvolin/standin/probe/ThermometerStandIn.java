// Stands in for a BLE thermometer that advertises: its advertisement reaches every LE scan the
// app runs through BluetoothAdapter.startLeScan, as recorded by Robolectric's shadow adapter.
package com.norvolin.standin.probe;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Advertises about every 200 ms while a scan runs, with its own encoding of the scan record: AD
 * structures "flags", "complete local name" and "manufacturer specific data" (company id, little
 * endian, then a two-byte payload). The callbacks run on the main looper, as on a phone.
 */
public final class ThermometerStandIn {
    /** The company id whose manufacturer data the thermometer SDK accepts. */
    public static final int ACCEPTED_COMPANY_ID = 0x0376;

    private final BluetoothDevice device;
    private final byte[] scanRecord;
    private final Thread thread;
    private final AtomicBoolean pending = new AtomicBoolean();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean stopped;
    private static final int RSSI = -60;

    private ThermometerStandIn(BluetoothDevice device, byte[] scanRecord) {
        this.device = device;
        this.scanRecord = scanRecord;
        this.thread = new Thread(this::loop, "thermometer-standin");
        this.thread.setDaemon(true);
    }

    /**
     * A thermometer with the accepted manufacturer data. Call before the app first asks for the
     * device manager (it declares Bluetooth LE on the phone); stop() at the end of a test.
     */
    public static ThermometerStandIn install(String name, String address) {
        return install(name, address, ACCEPTED_COMPANY_ID);
    }

    /** A BLE device whose manufacturer data carries this company id. */
    public static ThermometerStandIn install(String name, String address, int companyId) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        ThermometerStandIn thermometer = new ThermometerStandIn(device, encode(name, companyId));
        thermometer.thread.start();
        return thermometer;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void stop() {
        stopped = true;
        thread.interrupt();
    }

    private static byte[] encode(String name, int companyId) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        out.write(n.length + 1);
        out.write(0x09);
        out.write(n, 0, n.length);
        out.write(5);
        out.write(0xFF);
        out.write(companyId & 0xFF);
        out.write((companyId >> 8) & 0xFF);
        out.write(0x01);
        out.write(0x00);
        return out.toByteArray();
    }

    private void loop() {
        while (!stopped) {
            if (!pending.getAndSet(true)) {
                main.post(this::advertise);
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void advertise() {
        pending.set(false);
        if (stopped) {
            return;
        }
        for (BluetoothAdapter.LeScanCallback callback
                : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            callback.onLeScan(device, RSSI, scanRecord);
        }
    }
}
