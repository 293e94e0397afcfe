package com.rallevel.calendar.weather.keepalive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service that does its work until told to stop. Each start asks checkRunning (true: the work
 * is to stop, startWork is called and the service stops) and otherwise checkAlive (false: the
 * work is started by onFallback).
 */
public abstract class AbsWorkService extends Service {

    public abstract Boolean checkRunning(Intent intent, int flags, int startId);

    public abstract Boolean checkAlive(Intent intent, int flags, int startId);

    public abstract void onFallback(Intent intent, int flags, int startId);

    public abstract void startWork(Intent intent, int flags, int startId);

    public abstract void onRestart(Intent intent);

    public abstract IBinder createBinder(Intent intent, Void v);

    /**
     * No restart job is scheduled by this service, so there is nothing to cancel.
     */
    public static void cancelJobAlarm() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Boolean.TRUE.equals(checkRunning(intent, flags, startId))) {
            startWork(intent, flags, startId);
            stopSelf();
            return START_NOT_STICKY;
        }
        if (!Boolean.TRUE.equals(checkAlive(intent, flags, startId))) {
            onFallback(intent, flags, startId);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return createBinder(intent, null);
    }

    @Override
    public void onDestroy() {
        onRestart(null);
        super.onDestroy();
    }
}
