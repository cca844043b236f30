/*
 * Keeps one IntentFilter holding eighteen action strings and uses it to register and unregister
 * receivers with LocalBroadcastManager. Only broadcasts sent through that manager in this process,
 * carrying one of those actions, reach a receiver registered here. The filter is built once by the
 * static initializer when the class loads and is shared by every registration.
 */
package talnolix.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

class ThermalBroadcasts {
    private static IntentFilter actionFilter;

    static {
        // Built once at class load. Every registration passes this same object, so an action added
        // here reaches every receiver registered through this class.
        actionFilter = new IntentFilter();
        actionFilter.addAction("uk.co.etiltd.talnolix.dnew");
        actionFilter.addAction("uk.co.etiltd.talnolix.ddel");
        actionFilter.addAction("uk.co.etiltd.talnolix.dscncmplt");
        actionFilter.addAction("uk.co.etiltd.talnolix.dcnxchng");
        actionFilter.addAction("uk.co.etiltd.talnolix.dmsg");
        actionFilter.addAction("uk.co.etiltd.talnolix.dupd");
        actionFilter.addAction("uk.co.etiltd.talnolix.drfrcmplt");
        actionFilter.addAction("uk.co.etiltd.talnolix.dnot");
        actionFilter.addAction("uk.co.etiltd.talnolix.drssi");
        actionFilter.addAction("uk.co.etiltd.talnolix.dbat");
        actionFilter.addAction("uk.co.etiltd.talnolix.drdy");
        actionFilter.addAction("uk.co.etiltd.talnolix.unxdscn");
        actionFilter.addAction("uk.co.etiltd.talnolix.svrqcmpl");
        actionFilter.addAction("uk.co.etiltd.talnolix.dvrqaccmpl");
        actionFilter.addAction("uk.co.etiltd.talnolix.dvrvaccmpl");
        actionFilter.addAction("uk.co.etiltd.talnolix.remotesc");
        actionFilter.addAction("uk.co.etiltd.talnolix.cacheup");
        actionFilter.addAction("uk.co.etiltd.talnolix.cachefull");
    }

    /**
     * Takes any object as a token and acts only when it is a BroadcastReceiver, so a null or
     * unrelated token is ignored without error.
     */
    static void unregisterReceiver(Context context, Object token) {
        if (token instanceof BroadcastReceiver) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver((BroadcastReceiver) token);
        }
    }

    static void registerReceiver(Context context, DeviceBroadcastReceiver receiver) {
        // Receivers registered here get only broadcasts sent through this process's
        // LocalBroadcastManager instance, not system-wide ones.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, actionFilter);
    }
}
