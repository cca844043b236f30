/*
 * A bound service that serves one client through Messenger messages and manages at most one CSP
 * probe worker thread. The client sends numbered requests: 1 register, 2 unregister, 3 demo mode,
 * 4 debug, 5 Bluetooth device, 6 probe type and 7 channel. IncomingHandler routes each request to
 * a setter, and the setter answers with the same message number and arg1 0 on success or -1 on
 * failure. Register must come first, because every other request is dropped until a reply
 * Messenger is stored. Probe status is pushed as message 9. Lifecycle callbacks, unregister and
 * probe type changes all call clean_all, which stops the worker and resets the shared state.
 */
package com.norvolin.contamination.core.probeif;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class NorvolinProbeIF extends Service {
	protected int probe_status;
	private Messenger oMessenger;

	protected BluetoothDevice btdevice;
	protected boolean debug_level = false;
	protected void debug(String s) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		debug("onBind");
		// Each new binding starts with no probe selected and no worker thread running.
		clean_all();
		return mMessenger.getBinder();
	}

	@Override
	public void onCreate() {
		debug("onCreate");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		debug("onDestroy");
		clean_all();
	}

	@Override
	public void onRebind(Intent intent) {
		debug("onRebind");
		clean_all();
		oMessenger = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		debug("onStart");
		clean_all();
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		debug("onUnbind");
		clean_all();
		oMessenger = null;
		// The service stops itself once its client leaves. Returning false means a later bind
		// arrives through onBind rather than onRebind.
		this.stopSelf();
		return false; // true: call onRebind
	}

	class IncomingHandler extends Handler { // Handler of incoming messages from
											// the client.
		@Override
		public void handleMessage(Message msg) {
			// Requests sent before a successful register are ignored and get no reply.
			if (oMessenger == null && msg.what != 1) {
				debug("ERROR: must do register first");
				return;
			}

			switch (msg.what) {
			case 1/* Register */:
				debug("registering client");
				oMessenger = msg.replyTo;
				// If register comes without replyTo, oMessenger stays null, so every later request
				// except another register is still rejected.
				if (oMessenger == null) {
					debug("missing replyTo value");
				}
				break;

			case 2/* UnRegister */:
				debug("unregister");
				clean_all();
				oMessenger = null;
				break;
			case 3/* setDemoModeRequest */:
				set_demo(msg.arg1);
				break;
			case 4/* setDebugModeRequest */:
				set_debug(msg.arg1);
				break;
			case 5/* setBtDeviceRequest */:
				// A null obj clears the stored device instead of setting one.
				if (msg.obj != null)
					set_btdevice((BluetoothDevice) msg.obj);
				else
					set_btdevice(null);
				break;
			case 6/* setProbeTypeRequest */:
				set_probetype(msg.arg1);
				break;
			case 7/* setProbeChannelRequest */:
				set_probechannel(msg.arg1);
				break;
			default:
				// Unknown request numbers go to the base Handler and get no reply.
				super.handleMessage(msg);
			}
		}
	}

	private void ack_channel(int value) {
		if (oMessenger == null)
			return;
		try {
			// Each ack reuses the request's number as what and carries the result (0 or -1) in
			// arg1.
			oMessenger.send(Message.obtain(null, 7, value,
					0 /* unused */));
		} catch (RemoteException e) {
			debug(e.toString());
		}
	}

	private void ack_probetype(int value) {
		if (oMessenger == null)
			return;
		try {
			oMessenger.send(Message.obtain(null, 6, value,
					0 /* unused */));
		} catch (RemoteException e) {
			debug(e.toString());
		}
	}

	private void ack_demomode(int value) {
		if (oMessenger == null)
			return;
		try {
			oMessenger.send(Message.obtain(null, 3, value,
					0 /* unused */));
		} catch (RemoteException e) {
			debug(e.toString());
		}
	}

	private void ack_btdevice(int value) {
		if (oMessenger == null)
			return;
		try {
			oMessenger.send(Message.obtain(null, 5, value,
					0 /* unused */));
		} catch (RemoteException e) {
			debug(e.toString());
		}
	}

	private void set_probetype(int t) {
		debug("set probetype = " + t);
		
		// The current worker is stopped before any new one starts, so at most one CSP thread
		// exists at a time.
		clean_all();
		
		boolean status_ok = true;

		current_probe = t;
		
		switch (current_probe) {
		case 0 /* no probe */:
			break;
		case 2 /* CSP probe */:
			csp = new CSPService(this);
			thr = new Thread(csp);
			thr.start();
			break;
		// Any type other than 0 or 2 (for example 1) leaves no probe selected and is acked with
		// -1.
		default:
			status_ok = false;
			current_probe = 0;
		}

		if (status_ok) {
			ack_probetype(0);
		} else {
			ack_probetype(-1);
		}
		// The client gets the status after the ack; clean_all has just reset it to 1.
		send_probestatus();
	}

	private void set_probechannel(int channel) {
		debug("set channel = " + channel);
		boolean status_ok = false;

		// When no CSP probe is running, a channel request always fails with -1.
		if (csp != null) {
			status_ok = csp.setChannel(channel);
		}
		if (status_ok) {
			ack_channel(0);
		} else {
			ack_channel(-1);
		}
	}

	protected int current_probe = 0;
	CSPService csp = null;
	Thread thr = null;

	/**
	 * Tears down the current probe by calling done and then interrupting its thread. It also
	 * resets current_probe to 0 and probe_status to 1.
	 */
	private void clean_all() {
		debug("clean probes");
		if (csp != null)
			csp.done();
		csp = null;
		current_probe = 0;
		probe_status = 1;
		
		debug("clean threads");
		// wait max 2 seconds.
		if (thr == null)
			return;
		try {
			// The service interrupts the thread and waits up to 2000 ms for it to end. If the
			// thread is still alive after that, it is released anyway.
			thr.interrupt();
		} catch (Exception ex) {
			debug("thr intr.: " + ex.toString());
		}
		try {
			thr.join(2000);
		} catch (Exception ex) {
			debug("thr join: " + ex.toString());
		}
		thr = null;
	}

	private void set_demo(int demo) {
		debug("setdemo: " + demo);

		boolean status_ok = false;
		
		// Any nonzero arg1 turns demo mode on. The request fails with -1 when no probe is running.
		if (demo == 0) {
			if (csp != null) status_ok = csp.setDemo(false);
		} else {
			if (csp != null) status_ok = csp.setDemo(true);
		}
		
		if (status_ok) {
			ack_demomode(0);
		} else {
			ack_demomode(-1);
		}
	}

	private void set_btdevice(BluetoothDevice dev) {
		// A running probe resets its Bluetooth state before the device changes. The ack is always
		// 0, even when the device is cleared.
		if (csp != null)
			csp.resetBt();
		btdevice = dev;
		if (btdevice != null)
			debug("got btdevice: " + btdevice.getName() + "(" + btdevice.getAddress() + ")");
		else
			debug("btdevice cleared");
		ack_btdevice(0);
	}

	private void set_debug(int onoff) {
		debug_level = (onoff != 0);
	}

	/**
	 * The handler is created along with the service, so it processes messages on the looper of the
	 * thread that constructs the service.
	 */
	final protected Messenger mMessenger = new Messenger(new IncomingHandler());

	/**
	 * Returns false when no client is registered or when sending throws, so callers can tell
	 * whether the message was delivered.
	 */
	protected boolean sendToClient(Message msg) {
		if (oMessenger == null) {
			return false;
		}
		try {
			oMessenger.send(msg);
			return true;
		} catch (Exception ex) {
			debug(ex.toString());
			return false;
		}
	}

	/**
	 * Stores the new status and pushes it to the registered client at once as message 9.
	 */
	protected void updateProbeStatus(int status)
	{
		probe_status = status;
		send_probestatus();
	}
	
	private void send_probestatus()
	{
		if (oMessenger == null)
			return;
		try {
			oMessenger.send(Message.obtain(null, 9, probe_status,
					0 /* unused */));
		} catch (RemoteException e) {
			debug(e.toString());
		}
	}
}
