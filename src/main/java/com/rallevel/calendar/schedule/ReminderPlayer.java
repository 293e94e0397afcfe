/*
 * Plays a looping reminder tone plus a one-shot vibration, and follows audio focus while the tone
 * sounds. startReminder has to come first, because it stores the context, vibrator and audio
 * manager that the other methods read. startAlarm drops any current tone, requests transient
 * focus, resolves the tone from AlarmPrefs and starts a new MediaPlayer through playRingtone.
 * Focus changes reach a Handler, which pauses on transient loss, stops on permanent loss and
 * restarts on regain after a pause. The Handler and startAlarm coordinate through the shared
 * isPlaying and canPlay flags.
 */
package com.rallevel.calendar.schedule;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;

import com.rallevel.calendar.settings.AlarmPrefs;

import java.io.File;
import java.io.IOException;

public class ReminderPlayer {
    
    private Context context;
    private MediaPlayer player;
    private Vibrator vibrator;
    private AudioManager audioManager = null;
    /**
     * Cleared only by a transient focus loss; a later focus gain restarts the tone only while this
     * is false.
     */
    private boolean canPlay = true;
    private boolean isPlaying = false;

    /**
     * Holds whatever getDuration returned for the last started tone, or 0 when setup threw.
     */
    int durationSeconds = 0;

    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            // Posted as message 2 with the focus code in arg1, so it is handled on the thread
            // whose Looper the Handler was created on.
            handler.obtainMessage(2, focusChange, 0).sendToTarget();
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                int what = msg.arg1;
                switch (what) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        // 获取焦点
                        if (isPlaying && !canPlay) {
                            // Builds a fresh player through startAlarm instead of resuming the
                            // paused one.
                            startAlarm(context);
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        // 失去焦点
                        if (isPlaying && player != null) {
                            stopAlarm();
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        // 暂时失去焦点
                        if (isPlaying && player != null) {
                            player.pause();
                            canPlay = false;
                        }
                        break;
                }
            }
        }
    };

    private void startAlarm(Context context) {
        stopAlarm();
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_ALARM,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        AlarmPrefs ap = new AlarmPrefs(context);
        String path = ap.getAlertRingPath();
        Uri alert = Uri.fromFile(new File(path));
        if (alert == null || alert.toString().equals("file:///")) {
            alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        }

        player = new MediaPlayer();
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.stop();
                mp.release();
                // Clearing the field makes stopAlarm and the focus handler skip this released
                // player.
                player = null;
                return true;
            }
        });

        try {
            player.setDataSource(this.context, alert);
            playRingtone(player);
            durationSeconds = (int) Math.ceil((double) player.getDuration());
        } catch (Exception e) {
            // A setup failure does not stop the reminder: vibration still runs and isPlaying is
            // still set below.
            durationSeconds = 0;
            try {
                player.reset();
            } catch (Exception e1) {
                // ignored
            }
        }

        // The array holds off/on durations in milliseconds (wait 100, buzz 250, wait 100, buzz
        // 500); -1 plays the pattern once.
        vibrator.vibrate(new long[]{100, 250, 100, 500}, -1);

        isPlaying = true;
    }

    private void playRingtone(MediaPlayer mp)
            throws IOException, IllegalArgumentException,
            IllegalStateException {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // With the notification stream muted the player is never prepared or started, so the
        // reminder is vibration alone.
        if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
            mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            mp.setLooping(true);
            mp.prepare();
            mp.start();
        }
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    public void startReminder(Context context) {
        this.context = context;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        startAlarm(context);
    }

    public void stopAlarm() {
        // The player is torn down only while isPlaying; the vibration cancel and focus abandon run
        // on every call once those services exist.
        if (isPlaying) {
            isPlaying = false;

            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
        }

        if (vibrator != null) {
            vibrator.cancel();
        }

        if (audioManager != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
    }
}
