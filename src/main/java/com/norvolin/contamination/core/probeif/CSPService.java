package com.norvolin.contamination.core.probeif;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Worker of {@link NorvolinProbeIF} for the CSP probe (probe type 2): runs on its own thread and
 * talks to the probe in {@code service.btdevice} over a classic Bluetooth RFCOMM socket (SPP).
 *
 * <p>Wire format: ASCII lines ended by '\n', fields separated by ',', numbers written as Java
 * writes a double or an int ('.' as decimal point).
 * <pre>
 * probe -> app  M,&lt;alpha Bq/cm2&gt;,&lt;beta Bq/cm2&gt;,&lt;alpha cps&gt;,&lt;beta cps&gt;,&lt;status&gt;
 *                  one reading, about every 250 ms; status is the probe's own status word
 * probe -> app  C,&lt;channel&gt;    answer to a channel command: the channel now in force
 * probe -> app  D,&lt;0|1&gt;        answer to a demo command: demo mode now off/on
 * app -> probe  C,&lt;channel&gt;    measure channel 1 alpha, 2 beta, 3 alpha and beta
 * app -> probe  D,&lt;0|1&gt;        demo mode off/on
 * </pre>
 * Any other line is ignored.
 *
 * <p>States sent with {@code updateProbeStatus}: 1 idle (no device yet, or the link is lost and
 * will be retried), 2 opening the socket, 3 socket open and waiting for the first reading,
 * 0 readings arriving.
 */
class CSPService implements Runnable {

	static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final long RETRY_MS = 1000;

	private final NorvolinProbeIF service;
	private volatile boolean running = true;
	private volatile int channel;
	private volatile boolean demo;
	private volatile int probeChannel = 0xFFFF;
	private BluetoothSocket socket;
	private OutputStream out;

	CSPService(NorvolinProbeIF service) {
		this.service = service;
	}

	@Override
	public void run() {
		while (running) {
			// Waits for the device: the probe type arrives before it.
			BluetoothDevice dev = service.btdevice;
			if (dev == null) {
				pause(100);
				continue;
			}
			try {
				service.updateProbeStatus(2);
				BluetoothSocket s = dev.createRfcommSocketToServiceRecord(SPP_UUID);
				synchronized (this) {
					if (!running)
						break;
					socket = s;
				}
				s.connect();
				synchronized (this) {
					out = s.getOutputStream();
				}
				service.updateProbeStatus(3);
				if (channel != 0)
					send("C," + channel);
				if (demo)
					send("D,1");
				readFrames(dev, new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII)));
			} catch (IOException e) {
				service.debug("csp: " + e);
			}
			close();
			if (running) {
				service.updateProbeStatus(1);
				pause(RETRY_MS);
			}
		}
	}

	private void readFrames(BluetoothDevice dev, BufferedReader in) throws IOException {
		boolean first = true;
		String line;
		while (running && (line = in.readLine()) != null) {
			String[] f = line.trim().split(",");
			try {
				if (f[0].equals("M") && f.length == 6) {
					NorvolinCSPProbe probe = new NorvolinCSPProbe();
					probe.probeType = 2;
					probe.channel = probeChannel;
					probe.name = dev.getName();
					probe.identifier = dev.getAddress();
					probe.alpha_bqpcm2 = Double.parseDouble(f[1]);
					probe.beta_bqpcm2 = Double.parseDouble(f[2]);
					probe.alpha_cps = Double.parseDouble(f[3]);
					probe.beta_cps = Double.parseDouble(f[4]);
					probe.status = Integer.parseInt(f[5]);
					if (first) {
						service.updateProbeStatus(0);
						first = false;
					}
					Message msg = Message.obtain(null, 8, 2, 0);
					Bundle data = new Bundle();
					data.putParcelable(null, probe);
					msg.setData(data);
					service.sendToClient(msg);
				} else if (f[0].equals("C") && f.length == 2) {
					probeChannel = Integer.parseInt(f[1]);
				}
			} catch (NumberFormatException e) {
				service.debug("csp: bad line " + line);
			}
		}
	}

	private synchronized void send(String command) {
		if (out == null)
			return;
		try {
			out.write((command + "\n").getBytes(StandardCharsets.US_ASCII));
			out.flush();
		} catch (IOException e) {
			service.debug("csp: " + e);
		}
	}

	/** @return whether a link was open */
	private synchronized boolean close() {
		out = null;
		if (socket == null)
			return false;
		try {
			socket.close();
		} catch (IOException e) {
			service.debug("csp: " + e);
		}
		socket = null;
		return true;
	}

	private void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			running = false;
		}
	}

	/** Channel 1 alpha, 2 beta, 3 both; sent now if the probe is connected, else on connect. */
	boolean setChannel(int channel) {
		if (channel < 1 || channel > 3)
			return false;
		this.channel = channel;
		send("C," + channel);
		return true;
	}

	boolean setDemo(boolean demo) {
		this.demo = demo;
		send(demo ? "D,1" : "D,0");
		return true;
	}

	/** The device is about to change: drops the link; the worker then connects the new one. */
	void resetBt() {
		close();
	}

	/** Stops the worker; an open link is closed and reported idle while the client still listens. */
	void done() {
		running = false;
		if (close())
			service.updateProbeStatus(1);
	}
}
