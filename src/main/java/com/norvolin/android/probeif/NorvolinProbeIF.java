/*
 * An Android Service that talks to one bound client through Messenger messages. The client must
 * first send register with a replyTo Messenger. Its later commands pick a probe type (which starts
 * a matching worker on its own thread), set the Bluetooth device, demo mode, channel or debug
 * logging, and each is answered with an ack whose arg1 is 0 or -1. Workers report back through
 * setStatus and sendToClient. clientMessenger, the worker references, workerThread and state are
 * shared, and cleanProbes tears them down on start, bind, rebind, unbind, deregister, destroy and
 * before each new probe type.
 */
package com.norvolin.android.probeif;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * Interface to norvolin probe service.
 * <p>
 * It implements the message handling with the client.
 * <p>
 */
public class NorvolinProbeIF extends Service {

  /**
   * False at start, so log() drops everything, including the lifecycle lines, until the client
   * sends setdebug with a nonzero arg1.
   */
  protected boolean debugLogging = false; //enabled by the client

  //notifications to client
  protected final int statusChanged = 9;
  private final int demoAck = 3;
  private final int deviceAck = 5;
  private final int probetypeAck = 6;
  private final int channelAck = 7;

  //commands from client
  private final int register = 1;
  private final int deregister = 2;
  private final int setdemo = 3;
  private final int setdebug = 4;
  private final int setdevice = 5;
  private final int setprobetype = 6;
  private final int setchannel = 7;

  // Messenger for communicating with clients
  private Messenger clientMessenger;
  /**
   * onBind returns this Messenger's binder, so every client message lands in
   * MessageHandler.handleMessage.
   */
  protected final Messenger messenger = new Messenger(new MessageHandler());


  protected int probeType = 0;
  /**
   * Sent as arg1 of statusChanged; cleanProbes sets it silently, setStatus sets it and sends it.
   */
  protected int state;            //connection state

  protected BluetoothDevice device = null;    //current Bluetooth device

  /**
   * setProbeType calls cleanProbes first and creates only one worker, so at most one of these two
   * is non-null, and workerThread runs that one.
   */
  ProbeWorker probeWorker = null;		        //worker for probe type 2
  AltProbeWorker altProbeWorker = null;     //worker for probe type 3
  Thread workerThread = null;

  protected void log(String msg) {
    if (!debugLogging) return;
    Log.d("probeif", msg);
  }

  @Override
  public void onCreate() {
    log("onCreate");
    super.onCreate();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    log("onStart");

    // Each start discards any running worker and resets type and state; START_STICKY asks the
    // system to recreate the service if it is killed.
    cleanProbes();
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    log("onDestroy");
    cleanProbes();

  }

  /**
   * Binding. Returns Messenger interface to this service.
   */
  @Override
  public IBinder onBind(Intent intent) {
    log("onBind");
    cleanProbes();
    // Binding does not register the client; clientMessenger stays null until a register message
    // arrives.
    return messenger.getBinder();
  }

  @Override
  public void onRebind(Intent intent) {
    log("onRebind");
    cleanProbes();
    clientMessenger = null;
  }

  @Override
  public boolean onUnbind(Intent intent) {
    log("onUnbind");
    cleanProbes();
    clientMessenger = null;
    // onUnbind runs once all clients have unbound, so the service stops itself; returning false
    // means later binds go through onBind rather than onRebind.
    stopSelf();
    return false;
  }

  /**
   * recipient for messages from client
   */
  class MessageHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      // Until a register with a non-null replyTo arrives, every other command is dropped with only
      // a log line, so no ack is sent.
      if ((clientMessenger == null) &&
              (msg.what != register))  //if not registered, do only message register
      {
        log("ERROR: must do register first");
        return;
      }
      switch (msg.what) {
        case register:
          log("registering client");
          // A null replyTo leaves clientMessenger null, so the client can send register again.
          clientMessenger = msg.replyTo;
          if (clientMessenger == null) {
            log("missing replyTo value");
            break;
          }
          break;
        case deregister:
          log("unregister");
          // After deregister the workers are stopped and the client must register again before any
          // other command is handled.
          cleanProbes();
          clientMessenger = null;
          break;
        case setdemo:
          setDemo(msg.arg1);
          break;
        case setdebug:
          setDebugLogging(msg.arg1);
          break;
        case setdevice:
          if (msg.obj != null) {
            // obj must be a BluetoothDevice; any other type throws ClassCastException on the
            // handler's thread.
            BluetoothDevice mybtdevice = (BluetoothDevice) msg.obj;
            setDevice(mybtdevice);
          } else {
            setDevice(null);
          }
          break;
        case setprobetype:
          setProbeType(msg.arg1);
          break;
        case setchannel:
          setChannel(msg.arg1);
          break;
        default:
          super.handleMessage(msg);
      }
    }
  }

  /**
   * helper to enable/disable debug logging
   */
  private void setDebugLogging(int arg) {
    // Any nonzero arg1 enables logging, e.g. 2 as well as 1.
    if (arg == 0) {
      debugLogging = false;
    } else {
      debugLogging = true;
    }
  }

  /**
   * set demo/real mode.
   */
  private void setDemo(int arg) {
    log("setdemo: " + arg);
    boolean result = false;
    // Routed to whichever worker exists; with no worker (type 0), result stays false and the
    // client gets -1.
    if (arg == 0) {
      if (probeWorker != null) {
        result = probeWorker.setDemoMode(false);
      } else if (altProbeWorker != null) {
        result = altProbeWorker.setDemoMode(false);
      }
    } else {
      if (probeWorker != null) {
        result = probeWorker.setDemoMode(true);
      } else if (altProbeWorker != null) {
        result = altProbeWorker.setDemoMode(true);
      }
    }
    if (result) {
      sendDemoResult(0);
    } else {
      sendDemoResult(-1);
    }
  }

  /**
   * set channel
   */
  private void setChannel(int arg) {
    log("set channel = " + arg);
    boolean result = false;
    // Only the type 2 worker is asked; with type 3 or no worker, the reply is -1.
    if (probeWorker != null) {
      result = probeWorker.setChannel(arg);
    }
    if (result) {
      sendChannelResult(0);
    } else {
      sendChannelResult(-1);
    }
  }

  /**
   * set probetype
   */
  private void setProbeType(int arg) {
    log("set probetype = " + arg);
    // The old worker is stopped before the new type is stored, so switching e.g. from 2 to 3 never
    // leaves two workers running.
    cleanProbes();
    probeType = arg;
    boolean result = true;
    switch (probeType) {
      case 0:
        break;
      case 2:
        probeWorker = new ProbeWorker(this);
        workerThread = new Thread(probeWorker);
        workerThread.start();
        break;
      case 3:
        altProbeWorker = new AltProbeWorker(this);
        workerThread = new Thread(altProbeWorker);
        workerThread.start();
        break;
      // An unsupported type, e.g. 1 or 4, leaves no worker, resets to 0 and answers -1;
      // sendStateChanged after the ack then reports the state that cleanProbes left.
      default:
        probeType = 0;
        result = false;
        break;
    }
    if (result) {
      sendProbeTypeResult(0);
    } else {
      sendProbeTypeResult(-1);
    }
    sendStateChanged();
  }

  /**
   * set device
   *
   * @param mybtdevice - device to connect to
   */
  private void setDevice(BluetoothDevice mybtdevice) {
    // The current worker resets first. The new device is only stored in the device field; workers
    // get the service in their constructor, not the device.
    if (probeWorker != null) {
      probeWorker.resetDevice();
    } else if (altProbeWorker != null) {
      altProbeWorker.resetDevice();
    }
    device = mybtdevice;
    if (device != null) {
      log("got btdevice: " + device.getName() + "(" + device.getAddress() + ")");
    } else {
      log("btdevice cleared");
    }
    // Always acknowledged with 0, also when the device is cleared.
    sendDeviceResult(0);
  }

  /**
   * helper for sending device result to client
   */
  private void sendDeviceResult(int result) {
    if (clientMessenger == null) return;
    try {
      clientMessenger.send(Message.obtain(null, deviceAck, result, 0));
    } catch (RemoteException e) {
      log(e.toString());
    }

  }

  /**
   * helper for sending channel result to client
   */
  private void sendChannelResult(int result) {
    if (clientMessenger == null) return;
    try {
      clientMessenger.send(Message.obtain(null, channelAck, result, 0));
    } catch (RemoteException e) {
      log(e.toString());
    }
  }

  /**
   * helper for sending demo result to client
   */
  private void sendDemoResult(int result) {
    if (clientMessenger == null) return;
    try {
      clientMessenger.send(Message.obtain(null, demoAck, result, 0));
    } catch (RemoteException e) {
      log(e.toString());
    }

  }

  /**
   * helper for sending probe type result to client
   */
  private void sendProbeTypeResult(int result) {
    if (clientMessenger == null) return;
    try {
      clientMessenger.send(Message.obtain(null, probetypeAck, result, 0));
    } catch (RemoteException e) {
      log(e.toString());
    }
  }

  /**
   * notify client of status change
   */
  private void sendStateChanged() {
    if (clientMessenger == null) return;
    try {
      clientMessenger.send(Message.obtain(null, statusChanged, state, 0));
    } catch (RemoteException e) {
      log(e.toString());
    }
  }

  /**
   * send to client - return result of send
   */
  protected boolean sendToClient(Message msg) {
    // Returns false when no client is registered or the send throws, so the caller can tell;
    // unlike the ack helpers, it catches any Exception.
    if (clientMessenger == null) return false;
    try {
      clientMessenger.send(msg);
      return true;
    } catch (Exception ee) {
      log(ee.toString());
      return false;
    }
  }

  /**
   * release all resources and reset.
   *
   */
  private void cleanProbes() {
    // Workers are cleaned and dropped and type and state are reset, then the thread is interrupted
    // and joined for up to 2000 ms. The reference is dropped even if the thread has not ended by
    // then.
    log("clean probes");
    if (probeWorker != null) {
      probeWorker.cleanup();
    }
    probeWorker = null;
    if (altProbeWorker != null) {
      altProbeWorker.cleanup();
    }
    altProbeWorker = null;
    probeType = 0;
    // reset the state without notifying the client
    state = 1;
    log("clean threads");
    if (workerThread == null) return;
    try {
      workerThread.interrupt();
    } catch (Exception ee) {
      log("thr intr.: " + ee.toString());
    }
    try {
      workerThread.join(2000);
    } catch (Exception ee) {
      log("thr join: " + ee.toString());
    }
    workerThread = null;
  }

  /**
   * set status and send status to client
   */
  protected void setStatus(int newStatus) {
    // Unlike the silent reset in cleanProbes, this pushes the new value to the registered client
    // as statusChanged.
    state = newStatus;
    sendStateChanged();
  }

}
