/*
 * A started service that runs one countdown and reports its progress through
 * LocalBroadcastManager. It sends a tick broadcast carrying the remaining milliseconds at each
 * interval and a finished broadcast at the end. Each start command cancels the countdown and
 * restarts it from the full time. Destroying the service cancels it, and binding is not supported.
 */
package com.norvolin.contamination.core.services;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class CountdownService extends Service {
    private final String TAG = this.getClass().getSimpleName();
    public static final String ACTION_COUNTDOWN_TICK = "com.norvolin.contamination.core.services.action_countdown_tick";
    public static final String ACTION_COUNTDOWN_FINISHED = "com.norvolin.contamination.core.services.action_countdown_finished";
    public static final String COUNTDOWN_TIME_LEFT = "com.norvolin.contamination.core.services.countdown_time_left";
    /**
     * 1000 * 60 * 60 * 10 = 36,000,000 ms, which is 10 hours and fits in int arithmetic. The timer
     * reads this when an instance is created, so a change affects only later instances.
     */
    public static long COUNTDOWN_TIME = 1000 * 60 * 60 * 10;
    /**
     * 1000 * 60 * 10 = 600,000 ms, which gives one tick every 10 minutes.
     */
    public static long COUNTDOWN_INTERVAL = 1000 * 60 * 10;
    private Intent broadcastIntent;
    private CountDownTimer timer = new CountDownTimer(COUNTDOWN_TIME,
            COUNTDOWN_INTERVAL) {

        @Override
        public void onFinish() {
            // A fresh Intent is built for each broadcast, so no extras carry over from earlier
            // ticks.
            broadcastIntent = new Intent(ACTION_COUNTDOWN_FINISHED);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            broadcastIntent = new Intent(ACTION_COUNTDOWN_TICK);
            // millisUntilFinished is the milliseconds remaining, for example 36000000 at the first
            // tick.
            broadcastIntent.putExtra(COUNTDOWN_TIME_LEFT, millisUntilFinished);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);
        }

    };

    /**
     * Here the service is started; any running countdown is restarted.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        timer.cancel();
        timer.start();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The service is stopped
     */
    @Override
    public void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Called on service creation
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only by start commands.
        return null;
    }
}
