/*
 * Hosts a ScheduleEditFragment for editing a schedule or a note, and drives the title bar from
 * that fragment's callbacks. onCreate hides the soft keyboard, colours the status bar from the
 * skin, binds the permission dialog view, reads the "type" and "id" extras, and then places the
 * fragment into content_layout. The fragment reports back through onResult, which sets the title
 * and attaches the cancel and done listeners. Cancel and the back key both call the fragment's
 * onPrepare. Done first checks storage permission, may save a pending item and push it for sync,
 * and then calls onLoad. Request code 100 ties the permission request in the done listener to
 * onRequestPermissionsResult.
 */
package com.rallevel.calendar.schedule;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rallevel.calendar.R;
import com.rallevel.calendar.TaskAwareActivity;
import com.rallevel.calendar.accounts.entities.AccountRepository;
import com.rallevel.calendar.alarm2.SyncManager;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.fragment.KeyboardFragment;
import com.rallevel.calendar.scheduledata.ScheduleRepository;
import com.rallevel.calendar.scheduledata.entities.Schedule;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.weather.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class ScheduleActivity extends TaskAwareActivity implements KeyboardFragment.ResultCallback {

    /**
     * Stays "schedule" when the intent has no "type" extra; onResult compares it with "note"
     * ignoring case, while the done listener reads the intent extra again instead of this field.
     */
    public String activityType = "schedule";

    ScheduleEditFragment scheduleFragment;
    @BindView(R.id.permission_dialog)
    LinearLayout permissionDialog;

    CalendarPreferences settings;

    /**
     * Only assigned for the "note" type when an "id" extra is present; otherwise it keeps the
     * default 0.
     */
    long scheduleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.schedule_activity_layout);
        // Both branches pass the same skin colour; only the last argument differs, true for theme
        // type 0 and false for any other value.
        int settingTheme = new CalendarPreferences(this).getThemeType();
        if (settingTheme == 0) {
            AppUtils.setStatusBarColorWithIcons(
                this,
                SkinManager.getInstance().getSkinColor(
                    "title_bg_color",
                    R.color.title_bg_color
                ),
                true
            );
        } else {
            AppUtils.setStatusBarColorWithIcons(
                this,
                SkinManager.getInstance().getSkinColor(
                    "title_bg_color",
                    R.color.title_bg_color
                ),
                false
            );
        }
        // Must run after setContentView, because the generated binding looks up permission_dialog
        // in the inflated layout and requires that view to exist.
        ButterKnife.bind ( this );
        settings = new CalendarPreferences(this);
        Intent intent = getIntent();
        if (intent.hasExtra("type")) {
            activityType = intent.getStringExtra("type");
            if (activityType != null && activityType.equalsIgnoreCase("note")) {
                if (intent.hasExtra("id")) {
                    // A missing or unreadable id falls back to Integer.MAX_VALUE, which is treated
                    // as invalid; an id that really equals Integer.MAX_VALUE is rejected the same
                    // way.
                    scheduleId = intent.getLongExtra("id", Integer.MAX_VALUE);
                    if (scheduleId == Integer.MAX_VALUE) {
                        // 请求的数据是无效的, 加载失败.
                        this.finish();
                        // Returning here skips the fragment transaction, so a finishing activity
                        // never adds the editor.
                        return;
                    }
                }
            }
        }
        scheduleFragment = new ScheduleEditFragment();
        FragmentTransaction fragmentLayout = getSupportFragmentManager().beginTransaction();
        fragmentLayout.replace ( R.id.content_layout, scheduleFragment );
        fragmentLayout.commit ();

    }

    /**
     * The back key is consumed by returning true, so the default back handling never finishes the
     * activity; the fragment's onPrepare decides what happens.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Event Button
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: //后退键
                scheduleFragment.onPrepare();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100 matches the request code used by the done listener.
        if (requestCode == 100){
            if(permissionDialog != null) {
                permissionDialog.setVisibility(View.GONE);
            }

            // After a refusal, a false answer here means the permission was permanently refused.
            // The in-app dialog is then switched off, and later denied taps show the toast instead.
            if (ContextCompat.checkSelfPermission ( this, Manifest.permission.READ_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale ( this, Manifest.permission.READ_EXTERNAL_STORAGE )){
                if(settings != null) {
                    settings.setPermissionShow(false);
                }
            }
        }
    }
    /**
     * The permission gate only trips when both READ and WRITE storage are missing; if either one
     * is granted, saving proceeds. While the gate applies, it shows the in-app dialog if the
     * preference allows it and a toast otherwise. It then requests both permissions and returns
     * without saving, so the user must tap done again after granting.
     */
    View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ContextCompat.checkSelfPermission ( ScheduleActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE )
                    != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission ( ScheduleActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE )
                    != PackageManager.PERMISSION_GRANTED){
                if(settings != null && settings.isPermissionShow()){
                    if(permissionDialog != null){
                        permissionDialog.setVisibility ( View.VISIBLE );
                    }
                } else {
                    Toast.makeText(ScheduleActivity.this, "请手动打开存储权限，避免该功能无法正常使用",Toast.LENGTH_LONG).show ();
                }
                ActivityCompat.requestPermissions ( ScheduleActivity.this, new String[]  {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100 );
                return;
            }
            // The type test uses an exact, case-sensitive match, unlike the "note" check. A
            // pending index of 0 skips the save, and the id extra defaults to 0 when absent.
            if ("schedule".equals(getIntent().getStringExtra("type")) &&
                    scheduleFragment.getPendingIndex() != 0) {
                ScheduleRepository scheduleRepository = new ScheduleRepository(ScheduleActivity.this);
                scheduleRepository.savePending(getIntent().getLongExtra("id", 0));
                // Without a network or with account sync disabled, the pending item is only saved
                // locally.
                if (NetworkUtils.isNetworkAvailable(ScheduleActivity.this) && AccountRepository.isSyncEnabled(ScheduleActivity.this)) {
                    Schedule schedule = scheduleRepository.findById(getIntent().getLongExtra("id", 0));
                    // 日程不为空的时候, 才请求同步.
                    if (schedule != null) {
                        List<Schedule> scheduleList = new ArrayList<>();
                        scheduleList.add(schedule);
                        // A single-item list carries the saved schedule, tagged with "calrecord"
                        // and "created" as the push arguments.
                        new SyncManager<Schedule>( ScheduleActivity.this).pushItems(scheduleList, "calrecord", "created");
                    }
                }
            }
            // Reached on every path that passes the permission gate, whether or not anything was
            // saved.
            scheduleFragment.onLoad();
        }
    };


    /**
     * Does the same as the back key, so both exits go through the fragment's onPrepare.
     */
    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            scheduleFragment.onPrepare();
        }
    };

    /**
     * The index argument is ignored. The title-bar views are looked up again on each call rather
     * than cached.
     */
    @Override
    public void onResult(int index, int state, String formatDate) {

        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title);
        Button leftBtn = (Button) titleLayout.findViewById(R.id.title_left_text);
        TextView rightText = (TextView) titleLayout.findViewById(R.id.title_right_text);
        TextView title = (TextView) titleLayout.findViewById(R.id.title_text);

        title.setText(formatDate);

        switch (state) {
            case 3:
                leftBtn.setVisibility(View.VISIBLE);
                leftBtn.setText("取消");
                leftBtn.setOnClickListener(cancelClickListener);
                rightText.setVisibility(View.VISIBLE);
                rightText.setText(R.string.schedule_activity_done);
                rightText.setTextColor(SkinManager.getInstance().getSkinColor("title_text_color", R.color.title_text_color));
                rightText.setOnClickListener(doneClickListener);
                break;

            // Greys out done: setClickable(false) comes after any listener a previous state-3 call
            // attached, so taps are ignored until state 3 comes back.
            case 2:
                leftBtn.setVisibility(View.VISIBLE);
                leftBtn.setText("取消");
                leftBtn.setOnClickListener(cancelClickListener);
                rightText.setVisibility(View.VISIBLE);
                rightText.setText(R.string.schedule_activity_done);
                rightText.setTextColor(SkinManager.getInstance().getSkinColor("title_no_edit_text_color", R.color.title_no_edit_text_color));
                rightText.setClickable(false);
                break;

            // Any other state shows both buttons but keeps whatever colour and click setup done
            // had from the previous call.
            default:
                leftBtn.setVisibility(View.VISIBLE);
                leftBtn.setText("取消");
                leftBtn.setOnClickListener(cancelClickListener);
                rightText.setVisibility(View.VISIBLE);
                rightText.setText(R.string.schedule_activity_done);
        }

        if (activityType != null && activityType.equalsIgnoreCase("note")) {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(R.string.schedule_activity_done);
        }
    }

}
