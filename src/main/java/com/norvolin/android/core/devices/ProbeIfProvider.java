/*
 * Connects a bound probe service to the provider's listener. start binds the service; once it
 * connects, the connection callback registers a Messenger so the service can reply, then sends the
 * selected probe type, the matching bonded Bluetooth device and channel 3. IncomingMessageHandler
 * turns each reply into listener calls for probe type, status, connection state and CSP or ETILTD
 * measurements. The handler keeps the last connection state. Measurements are dropped while
 * mIsConnected is false. stop stops the service and unbinds it.
 */
package com.norvolin.android.core.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.norvolin.android.core.BaseApplication;
import com.norvolin.android.probeif.NorvolinCSPProbe;
import com.norvolin.android.probeif.NorvolinProbeIF;
import com.norvolin.android.probeif.NorvolinTemperProbe;

import java.util.Set;

import logging.Logger;

/* package */ class ProbeIfProvider extends BTProvider {

    /* package */ class IncomingMessageHandler extends Handler {
        /**
         * Holds the state last sent to notifyConnectionListeners, so that a measurement arriving
         * while it is 5 can move it to 6 exactly once.
         */
        private int connectionStatus; // remember previous state

        IncomingMessageHandler() {
            this.connectionStatus = 0;
        }
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 8: // measurement value
                    // The first measurement after a 5 state promotes the connection to 6 and
                    // notifies listeners before the measurement is handled; later measurements
                    // find 6 and skip this.
                    if (connectionStatus == 5) {
                        connectionStatus = 6;
                        mListener.notifyConnectionListeners(connectionStatus);
                    }
                    handleMeasurementValue(msg);
                    break;
                case 6: // probe type
                    mListener.updateType(msg.arg1);
                    break;
                case 9: { // status
                    final int status = msg.arg1;
                    mListener.updateStatus(status);
                    // The raw status goes to updateStatus unchanged, while connection listeners
                    // get the value mapped by fixConnectionST, for example status 2 becomes 5.
                    connectionStatus = fixConnectionST(status);
                    mListener.notifyConnectionListeners(connectionStatus);
                    break;
                }
                case 7: // channel

                    final int channel = msg.arg1;
                    // Any reported channel below 3 makes the provider send channel 3 to the
                    // service again, so 0, 1 or 2 are each overridden; 3 and above are left alone.
                    if (channel < 3)
                        setAlphaBetaChannel();
                    break;
            }
        }
    }

    /**
     * Replies from the service arrive on this Messenger's handler, because the registration
     * message passes it as replyTo.
     */
    private final Messenger            mMessenger             = new Messenger( new IncomingMessageHandler() );
    private ServiceConnection          mConnection;
    private BluetoothDevice            mCurrentDevice;
    private int                        mSelectedProbeType;
    private String                     mSelectedProbeName;

    private Messenger                  mService;
    private Context mContext;
    int batteryLevelEventCounter;





    ProbeIfProvider( final Context context, final Listener listener ) {
        this.mSelectedProbeType = 0;
        this.mSelectedProbeName = "";
        this.batteryLevelEventCounter = 0;
        // Nothing is sent until the service connects. The registration message (what 1) must go
        // first so that the service knows where to reply; only then are the probe type, device and
        // channel pushed. A RemoteException at any step is logged, and the remaining steps are
        // skipped.
        this.mConnection =  new ServiceConnection() {
            public void onServiceConnected( final ComponentName className, final IBinder service ) {
                mCurrentDevice = null;
                mService = new Messenger ( service );
                try {
                    // register this client with the service
                    final Message msg = Message.obtain( null, 1 );
                    msg.replyTo = mMessenger;
                    mService.send( msg );
                    mConnection = this;
                    mIsConnected = true;
                    probeChanged( );
                    bluetoothDeviceChanged( );
                    setAlphaBetaChannel( );
                } catch ( final RemoteException e ) {
                    Logger.error( "exception onServiceConnected : %s", e.toString() );
                }
            }

            // Clearing mService makes probeChanged, bluetoothDeviceChanged and setAlphaBetaChannel
            // log an error instead of sending.
            public void onServiceDisconnected( final ComponentName className ) {
                mService = null;
                mIsConnected = false;
            }
        };
        this.mContext = context;
        this.mListener = listener;
        mSharedPreferences = context.getSharedPreferences( BaseApplication.DEVICE_PREFERENCES, Context.MODE_PRIVATE );
    }
    private void bluetoothDeviceChanged( ) {
        if( mService == null ) {
            Logger.error( "Service is null" );
            return;
        }
        // The stored MAC is matched case-insensitively against bonded devices only. An empty MAC
        // or no match leaves mCurrentDevice null, and then no message 5 is sent.
        final String macValue = getMac( mSelectedProbeName );
        mCurrentDevice = null;
        final BluetoothAdapter adapt = BluetoothAdapter.getDefaultAdapter( );
        final Set<BluetoothDevice> devices = adapt.getBondedDevices( );
        if( 0 < macValue.length( ) ) {
            for( final BluetoothDevice blue : devices ) {
                if( blue.getAddress( ).equalsIgnoreCase( macValue ) ) {
                    mCurrentDevice = blue;
                    break;
                }
            }
        }
        if( null != mCurrentDevice ) {
            try {
                mService.send( Message.obtain( null, 5, mCurrentDevice ) );
            } catch( final RemoteException e ) {
                Logger.error( e.toString( ) );
            }
        }
    }

    private void handleCSPMeasurement( final Bundle data ) {
        try {
            data.setClassLoader( NorvolinCSPProbe.class.getClassLoader( ) );
            final NorvolinCSPProbe probe = data.getParcelable( null );
            if( null != probe ) {
                // Both slopes are divided by 60 before being passed on, for example an alphaSlope
                // of 120 is reported as 2.0. The sums and the error code pass through unchanged.
                mListener.updateContamination( probe.alphaSum, probe.betaSum, probe.alphaSlope / 60.0, probe.betaSlope / 60.0, probe.errorCode );
            }
        } catch(final Exception e) {
            Logger.error( e.toString( ) );
        }

    }

    private void handleETILTDMeasurement( final Bundle data ) {
        try {
            data.setClassLoader( NorvolinTemperProbe.class.getClassLoader( ) );
            final NorvolinTemperProbe probe = data.getParcelable( null );
            if( null != probe ) {
                final int status = probe.status;
                // lowest status bit marks a button press
                if( ( status & 1 ) != 0 )
                    mListener.notifyButtonEvent( probe.temperature );
                else
                    mListener.updateTemperature( probe.temperature );
            }
        } catch(final Exception e) {
            Logger.error( e.toString( ) );
        }

    }

    private void handleMeasurementValue( final Message msg ) {
        if( !mIsConnected ) {
            Logger.error( "Device is not connected" );
            return;
        }
        final Bundle data = msg.getData( );
        // arg1 carries the probe type of the measurement: 2 is read as a NorvolinCSPProbe parcel
        // and 3 as a NorvolinTemperProbe parcel. Any other value is only logged.
        switch( msg.arg1 ) {
            case 2: // CSP probe
                handleCSPMeasurement( data );
                break;
            case 3: // ETILTD probe
                handleETILTDMeasurement( data );
                break;
            default:
                Logger.error( "No handle for this probetype" );
        }
    }

    private void notifyBatteryLevel( final int mv ) {
        // Notify battery level every 10 occurence
        if( 0 == batteryLevelEventCounter % 10 ) {
            final int percent = ( ( mv - 1100 ) * 100 ) / 400;
            mListener.updateBatteryLevel( percent );
        }
        batteryLevelEventCounter++;
    }

    private void setAlphaBetaChannel( ) {
        if( mService != null ) {
            try {
                // Message 7 with arg1 3 selects channel 3, the same value the handler enforces
                // when a lower channel is reported.
                final Message msg = Message.obtain( null, 7, 3, 0 );
                mService.send( msg );
            } catch( final RemoteException e ) {
                Logger.error( e.toString( ) );
            }
        } else {
            Logger.error( "Can't set alpha beta channel." );
        }
    }

    private void probeChanged( ) {
        if( mService != null ) {
            try {
                // Sends the probe type saved by start as arg1 of message 6.
                final Message msg = Message.obtain( null, 6, mSelectedProbeType, 0 );
                mService.send( msg );
            } catch( final RemoteException e ) {
                Logger.error( e.getMessage( ) );
            }
        } else {
            Logger.error( "Service is null" );
        }
    }


    /* package */ @Override
    protected int fixConnectionST( final int status ) {
        // maps the service status to a connection listener state
        int st;
        // A disabled adapter maps every status to 1. With the adapter on, status 0 maps to 6,
        // statuses 2 to 4 map to 5, status 1 maps to 3, and anything else maps to 1.
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter( );
        if( adapter.isEnabled( ) ) {
            switch( status ) {
                case 0:
                    st = 6;
                    break;
                case 2:
                case 3:
                case 4:
                    st = 5;
                    break;
                case 1:
                    st = 3;
                    break;
                default:
                    st = 1;

            }
        } else
            st = 1;
        return st;
    }

    @Override
    /* package */ int getType( ) {
        return 1;
    }

    @Override
    protected void start( final int probeType, final String probeName ) {
        // The type and name are stored before binding because the connection callback reads them
        // once the service connects.
        this.mSelectedProbeType = probeType;
        this.mSelectedProbeName = probeName;
        final Intent intent=new Intent( mContext, NorvolinProbeIF.class );
        try {
            // BIND_AUTO_CREATE creates the service if it is not running. A failure to bind is only
            // logged, so callers get no signal.
            mContext.bindService( intent, mConnection, Context.BIND_AUTO_CREATE );
        } catch( final Exception e ) {
            Logger.error( e.toString( ) );
        }
    }

    @Override
    protected void stop( ) {
        try {
            final Intent intent=new Intent( mContext, NorvolinProbeIF.class );
            // The service is stopped before it is unbound. Any exception, such as unbinding a
            // connection that was never bound, is logged and swallowed.
            mContext.stopService( intent );
            mContext.unbindService( mConnection );
        } catch( final Exception e ) {
            Logger.error( e.toString( ) );
        }
    }
}
