/*
 * Runs a ten-hour countdown in a started service and reports progress through local broadcasts.
 * Every ten minutes it sends a tick intent carrying the milliseconds left, and at the end it sends
 * a finish intent. Each start command restarts the countdown from the full duration, and
 * destroying the service cancels it.
 */
package com.norvolin.android.core.services;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class CountdownService extends Service {

    public static final String ACTION_COUNTDOWN_FINISHED = "com.norvolin.android.core.services.action_countdown_finished";
    public static final String ACTION_COUNTDOWN_TICK = "com.norvolin.android.core.services.action_countdown_tick";
    public static final String COUNTDOWN_TIME_LEFT = "com.norvolin.android.core.services.countdown_time_left";
    private final String TAG = CountdownService.class.getSimpleName();

    /**
     * 1000*60*60*10 is 36,000,000 ms (ten hours) and the interval is 600,000 ms (ten minutes);
     * both are computed in int range and then widened. The constructor reads them, so a change
     * affects only services created afterwards.
     */
    public static long COUNTDOWN_TIME = 1000 * 60 * 60 * 10;
    public static long COUNTDOWN_INTERVAL = 1000 * 60 * 10;

    private CountDownTimer timer;
    private Intent broadcastIntent;

    public CountdownService() {
        // The callbacks call getApplicationContext, which needs an attached service; they run only
        // once onStartCommand has started the timer.
        timer = new CountDownTimer(COUNTDOWN_TIME,COUNTDOWN_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                broadcastIntent = new Intent(ACTION_COUNTDOWN_TICK);
                broadcastIntent.putExtra(COUNTDOWN_TIME_LEFT, millisUntilFinished);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);
            }

            @Override
            public void onFinish() {
                broadcastIntent = new Intent(ACTION_COUNTDOWN_FINISHED);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancelling first drops any countdown in progress, so a repeated start command restarts
        // from COUNTDOWN_TIME.
        timer.cancel();
        timer.start();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients start the service and listen for its broadcasts.
        return null;
    }

}
