/*
 * Counts taps on a wooden-fish icon per calendar day. initData loads a JSON map of date key to
 * count from WoodenFishPreferences, picks out today's entry and shows it. Each tap on the icon can
 * vibrate, plays one of four sounds, raises the count, animates the icon and floats the configured
 * text through FlowLikeView. The count is written back into the map and saved as JSON both on the
 * back button and in onStop. The settings dialog's dismiss callback re-reads theme, sound,
 * vibration and text from the same preferences object.
 */
package com.rallevel.calendar;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.settings.WoodenFishPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.utils.FlowLikeView;
import com.rallevel.calendar.view.WoodenFishSettingDialog;
import com.rallevel.calendar.weather.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class WoodenFishActivity extends BaseSkinActivity {
    @BindView(R.id.back_bt)
    ImageView backBt;
    @BindView(R.id.layout)
    RelativeLayout layout;
    @BindView(R.id.title_text)
    TextView titleText;
    @BindView(R.id.today_text)
    TextView todayText;
    @BindView(R.id.setting_bt)
    ImageView settingBt;
    @BindView(R.id.wooden_fish_icon)
    ImageView woodenFishIcon;
    @BindView(R.id.likeViewLayout)
    FlowLikeView flowLikeView;

    /**
     * Fetched once in initData and used only when the icon is tapped with vibration enabled.
     */
    private Vibrator vibrator;
    /**
     * At most one player exists at a time: playSound releases the previous one before creating the
     * next, and onDestroy releases whatever is left.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Produces zero-padded year-month-day strings, which serve as the keys of meritMap and of the
     * stored JSON.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Computed once in initData and not recomputed later, so every save in onStop or on back
     * writes under this same key.
     */
    String todayKey;

    String shareText = "";
    /**
     * In-memory count for todayKey; it starts from the stored value (or 0 if none) and is
     * persisted only when the map is saved.
     */
    int merit = 0;

    // Merit count per day, keyed by the formatted date
    Map<String, Integer> meritMap = new HashMap<>();

    boolean vibrateEnabled = true;
    /**
     * Values 0, 1 and 2 each pick a specific clip in playSound; any other value falls through to
     * the fourth clip.
     */
    int soundType = 0;
    WoodenFishPreferences prefs;
    /**
     * Copied from prefs by refreshTheme and passed to FlowLikeView.addText so the floating text
     * follows the current theme.
     */
    int themeMode = 0;

    /**
     * Reads the bound views, so it has to run after ButterKnife.bind in onCreate.
     */
    private void initData() {
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        prefs = new WoodenFishPreferences(this);
        shareText = prefs.getContent();
        vibrateEnabled = prefs.isVibrate();
        soundType = prefs.getVoiceType();

        String woodenFishJson = prefs.getWoodenFishData();
        // With no stored JSON, meritMap keeps its empty HashMap and today's count stays 0.
        if (!StringUtils.isEmpty(woodenFishJson)) {
            Gson gson = new GsonBuilder()
                    .enableComplexMapKeySerialization()
                    .disableHtmlEscaping()
                    .create();

            // Gson parses with the same builder settings used when saving, so the round trip reads
            // back what onStop wrote; later code checks meritMap for null before using it.
            meritMap = gson.fromJson(woodenFishJson, new TypeToken<Map<String, Integer>>() {
            }.getType());

        }

        Calendar calendar = Calendar.getInstance();
        todayKey = dateFormat.format(calendar.getTime());
        // If today has no entry yet, merit keeps its initial 0, which also makes a new day start
        // from zero.
        if (meritMap != null && meritMap.containsKey(todayKey))
            merit = meritMap.get(todayKey);

        todayText.setText("今日功德：" + merit);

        // Loaded once and reused by every tap, restarting the same animation object each time.
        woodFishAnim = AnimationUtils.loadAnimation(this, R.anim.wood_fish_bt);
        refreshTheme();
    }

    /**
     * Restarting from a fresh player on every tap makes a fast second tap cut off the first sound
     * instead of overlapping it. Any exception from creating or starting the player is only
     * printed, so a failed sound never blocks the count from rising.
     */
    private void playSound() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        try {
            if (soundType == 0) {
                mediaPlayer = MediaPlayer.create(this, R.raw.wood_fish_jingdie);
            } else if(soundType == 1){
                mediaPlayer = MediaPlayer.create(this, R.raw.wood_fish_dichen);
            } else if(soundType == 2){
                mediaPlayer = MediaPlayer.create(this, R.raw.wood_fish_qingyou);
            } else {
                mediaPlayer = MediaPlayer.create(this, R.raw.wood_fish_kongling);
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Theme type 0 gives the light look with dark status-bar icons; every other value gives the
     * dark look with light icons.
     */
    private void refreshTheme() {
        int type = prefs.getThemeType();
        themeMode = type;
        if (type == 0) {
            backBt.setBackgroundResource(R.drawable.back_bt);
            layout.setBackgroundColor(Color.parseColor("#ffffff"));
            titleText.setTextColor(Color.BLACK);
            settingBt.setBackgroundResource(R.drawable.wooden_fish_black_setting);
            woodenFishIcon.setBackgroundResource(R.drawable.wooden_fish_white_img);
            AppUtils.setStatusBarColorWithIcons(this, Color.WHITE, true);
            todayText.setTextColor(Color.BLACK);
        } else {
            backBt.setBackgroundResource(R.drawable.back_white_bt);
            layout.setBackgroundColor(Color.parseColor("#000000"));
            titleText.setTextColor(Color.WHITE);
            todayText.setTextColor(Color.WHITE);
            settingBt.setBackgroundResource(R.drawable.wooden_fish_white_setting);
            woodenFishIcon.setBackgroundResource(R.drawable.wooden_fish_img);
            AppUtils.setStatusBarColorWithIcons(this, Color.BLACK, false);
        }
    }

    private Animation woodFishAnim;
    @OnClick({R.id.back_bt, R.id.setting_bt, R.id.wooden_fish_icon})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_bt:
                // Same save as in onStop; finish() leads to onStop writing the same map again,
                // which just overwrites the stored JSON with identical content.
                if(meritMap != null && !StringUtils.isEmpty(todayKey)) {
                    meritMap.put(todayKey, merit);
                    Gson gson = new GsonBuilder()
                            .enableComplexMapKeySerialization()
                            .disableHtmlEscaping()
                            .create();
                    String woodenFishJson = gson.toJson(meritMap);
                    prefs.setWoodenFishData(woodenFishJson);
                }
                finish();
                break;

            case R.id.setting_bt:
                // When the dialog closes, the listener re-reads theme, sound, vibration and share
                // text so settings changed in it apply to the next tap.
                WoodenFishSettingDialog dlg = new WoodenFishSettingDialog(this, new WoodenFishSettingDialog.DismissListener() {
                    @Override
                    public void onDismissed() {
                        refreshTheme();
                        soundType = prefs.getVoiceType();
                        vibrateEnabled = prefs.isVibrate();
                        shareText = prefs.getContent();
                    }
                });
                dlg.show6();
                break;

            case R.id.wooden_fish_icon:
                // Vibrates for 50 milliseconds per tap.
                if(vibrateEnabled)
                    vibrator.vibrate(50);
                playSound();
                // The only place the count changes; the new value reaches storage only at the next
                // back press or onStop.
                merit++;
                todayText.setText("今日功德：" + merit);
                woodenFishIcon.startAnimation(woodFishAnim);
                flowLikeView.addText(themeMode, shareText);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalendarPreferences calendarPreferences = new CalendarPreferences(WoodenFishActivity.this);

        // Theme types 0 and 1 get dark status-bar icons, others light ones; refreshTheme inside
        // initData later sets the status bar again from the wooden-fish theme, replacing this.
        if (calendarPreferences.getThemeType() == 0 || calendarPreferences.getThemeType() == 1) {
            AppUtils.setStatusBarColorWithIcons(WoodenFishActivity.this, SkinManager.getInstance()
                    .getSkinColor("about_bg_color", R.color.about_bg_color), true);
        } else {
            AppUtils.setStatusBarColorWithIcons(WoodenFishActivity.this, SkinManager.getInstance()
                    .getSkinColor("about_bg_color", R.color.about_bg_color), false);
        }

        // The layout must be set before bind, and bind must finish before initData touches the
        // views.
        setContentView(R.layout.wooden_fish_layout);
        ButterKnife.bind(this);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player left from the last tap, if any.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Persist today's merit count
        if(meritMap != null && !StringUtils.isEmpty(todayKey)) {
            meritMap.put(todayKey, merit);
            // Builder settings mirror those used to parse the map in initData.
            Gson gson = new GsonBuilder()
                    .enableComplexMapKeySerialization()
                    .disableHtmlEscaping()
                    .create();
            String woodenFishJson = gson.toJson(meritMap);
            prefs.setWoodenFishData(woodenFishJson);
        }
    }
}
