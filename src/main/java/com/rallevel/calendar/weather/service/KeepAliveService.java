/*
 * Runs a short keep-alive cycle through the AbsWorkService hooks it overrides. onFallback
 * registers a receiver for connectivity, time and time-zone broadcasts, builds the week
 * notification on a new thread, and starts a three-second RxJava timer that cancels the job alarm.
 * The static timerDisposable and running flag are shared by every instance: checkAlive and
 * checkRunning read them, and stopKeepAlive, which startWork calls, writes them by disposing the
 * timer and setting running.
 */
package com.rallevel.calendar.weather.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.rallevel.calendar.notify.WeekNotification;
import com.rallevel.calendar.weather.util.NetworkUtils;
import com.rallevel.calendar.weather.keepalive.AbsWorkService;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.util.concurrent.TimeUnit;

/**
 * Work service whose liveness depends on timerDisposable. checkAlive reports alive only when it
 * has been set and its isDisposed() returns false.
 */
public class KeepAliveService extends AbsWorkService {

    /**
     * Static, so checkAlive and stopKeepAlive see the same timer across instances. It stays null
     * until onFallback first runs, and checkAlive treats both null and disposed as not alive.
     */
    public static Disposable timerDisposable;

    /**
     * Returned unchanged by checkRunning. Only stopKeepAlive writes it, and it sets it to true.
     */
    public static boolean running = false;

    /**
     * Sets running, disposes the pending timer if there is one so its cancelJobAlarm callback does
     * not fire later, then cancels the job alarm directly.
     */
    public static void stopKeepAlive() {

        running = true;

        // The timer exists only after onFallback has run at least once.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }

        cancelJobAlarm();
    }

    /**
     * The same instance is registered in onFallback.
     */
    ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();

    class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses non-short-circuit OR, so every action comparison is evaluated; any one of the
            // three actions sets the flag.
            boolean isShowBlog = intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE") |
                    intent.getAction().equals(Intent.ACTION_TIME_CHANGED);
            isShowBlog = isShowBlog | intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED);
            if (isShowBlog) {
                NetworkUtils.isNetworkAvailable(context);
            }
        }
    }


    /**
     * Reports false when no timer has been created or the timer has been disposed, and true
     * otherwise.
     */
    @Override
    public Boolean checkAlive(Intent intent, int flags, int startId) {
        boolean alive ;
        if (timerDisposable == null) {
            alive = false;
        } else if (timerDisposable.isDisposed()) {
            alive = false;
        } else {
            alive = true;
        }
        return alive;
    }

    @Override
    public Boolean checkRunning(Intent intent, int flags, int startId) {
        return running;
    }

    @Override
    public void onRestart(Intent intent) {
    }

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

            }
            return false;
        }
    });

    /**
     * Sets up the receiver, the notification and the timer in that order. Each call registers the
     * receiver again and replaces the shared timer reference.
     */
    @Override
    public void onFallback(Intent intent, int flags, int startId) {
        // These three actions must match the ones ConnectivityReceiver tests for.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(connectivityReceiver, intentFilter);
        Message msg = Message.obtain();
        msg.what = 0;
        handler.sendMessage(msg);

        // Runs off the calling thread, and the service itself is passed as the context.
        new Thread(new Runnable() {
            @Override
            public void run() {
                WeekNotification.showWeekNotification(KeepAliveService.this);
            }
        }).start();

        // Stored in the shared static so checkAlive and stopKeepAlive can inspect and dispose it.
        // Three seconds after subscription it cancels the job alarm.
        timerDisposable = io.reactivex.Completable.timer(3, TimeUnit.SECONDS)
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        cancelJobAlarm();
                    }
                }).subscribe();

    }

    /**
     * Starting work here means stopping the keep-alive, so it just delegates.
     */
    @Override
    public void startWork(Intent intent, int flags, int startId) {
        stopKeepAlive();
    }

    /**
     * No binder is offered, so binding clients receive null.
     */
    @Override
    public IBinder createBinder(Intent intent, Void v) {

        return null;
    }
}
