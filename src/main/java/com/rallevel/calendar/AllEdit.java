/*
 * Hosts one editor fragment per tab and swaps them into content_layout. Each editor is created on
 * first use and then reused. Back and the left title button both go to the current editor's
 * onPrepare. Done first checks storage permission and then calls onLoad. The editors call back
 * onResult to set the title and enable or grey out done. The storage-permission helpers are static
 * so another editor activity can share the panel and request-code handling.
 */
package com.rallevel.calendar;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.fragment.BirthEditFragment;
import com.rallevel.calendar.fragment.CountDownEditFragment;
import com.rallevel.calendar.fragment.KeyboardFragment;
import com.rallevel.calendar.fragment.MemorialEditFragment;
import com.rallevel.calendar.schedule.ScheduleEditFragment;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;

/**
 * New entry: a schedule, birthday, memorial day or countdown, one editor per tab. The editors read
 * the "starttime" (and "widget4x3_add_schedule") extras themselves, save on done and report their
 * edit state through onResult.
 */
public class AllEdit extends TaskAwareActivity implements KeyboardFragment.ResultCallback {

    /**
     * Parallel to TITLES and fragments: index 0 is schedule, 1 birthday, 2 memorial, 3 countdown.
     */
    private static final int[] TAB_IDS = {R.id.all_edit_schedule, R.id.all_edit_birthday,
            R.id.all_edit_memorial, R.id.all_edit_countdown};
    private static final String[] TITLES = {"新建日程", "新建生日", "新建纪念日", "新建倒数日"};

    /**
     * Filled lazily by switchTab, so an editor is created only when its tab is first opened and
     * the same instance comes back later.
     */
    private final KeyboardFragment[] fragments = new KeyboardFragment[4];
    /**
     * Starts at -1 so the first switchTab(0) is not skipped as a repeat.
     */
    private int currentTab = -1;

    LinearLayout permissionDialog;
    CalendarPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.all_edit_layout);
        settings = new CalendarPreferences(this);
        AppUtils.setStatusBarColorWithIcons(this,
                SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color),
                settings.getThemeType() == 0);
        permissionDialog = (LinearLayout) findViewById(R.id.permission_dialog);
        findViewById(R.id.left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on switchTab(0) having already run in onCreate, so currentTab is valid
                // before any tap.
                fragments[currentTab].onPrepare();
            }
        });
        Button doneButton = (Button) findViewById(R.id.right_button);
        doneButton.setText(R.string.schedule_activity_done);
        doneButton.setOnClickListener(doneClickListener);
        for (int i = 0; i < TAB_IDS.length; i++) {
            // A final copy per iteration, so each listener captures its own tab index.
            final int tab = i;
            findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchTab(tab);
                }
            });
        }
        switchTab(0);
    }

    private void switchTab(int tab) {
        // Tapping the tab already shown does nothing, which avoids replacing the fragment with
        // itself.
        if (tab == currentTab) {
            return;
        }
        currentTab = tab;
        if (fragments[tab] == null) {
            if (tab == 0) {
                fragments[tab] = new ScheduleEditFragment();
            } else if (tab == 1) {
                fragments[tab] = new BirthEditFragment();
            } else if (tab == 2) {
                fragments[tab] = new MemorialEditFragment();
            } else {
                fragments[tab] = new CountDownEditFragment();
            }
        }
        // The selected tab takes the skin's main colour and every other tab the plain tab colour.
        for (int i = 0; i < TAB_IDS.length; i++) {
            ((TextView) findViewById(TAB_IDS[i])).setTextColor(i == tab
                    ? SkinManager.getInstance().getSkinColor("main_color", R.color.main_color)
                    : SkinManager.getInstance().getSkinColor("tab_text_color", R.color.tab_text_color));
        }
        ((TextView) findViewById(R.id.title_text)).setText(TITLES[tab]);
        // replace removes the previous editor's view, but the instance stays in fragments for
        // reuse.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, fragments[tab]).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the editor, which asks before discarding what was typed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            fragments[currentTab].onPrepare();
            // Consumes the key so the activity does not finish by itself.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (hasStorageAccess(AllEdit.this, permissionDialog, settings)) {
                // If access is missing, nothing is saved; the user taps done again after granting.
                fragments[currentTab].onLoad();
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        onStorageAccessResult(this, requestCode, permissionDialog, settings);
    }

    /**
     * Saving needs storage access. Without it the permission panel (or, once the user has declined
     * for good, a toast) explains why, access is asked for with request code 100 and false is
     * returned: the user taps done again once it is granted. CountBackwardsEditActivity shares it.
     */
    static boolean hasStorageAccess(Activity activity, View permissionDialog, CalendarPreferences settings) {
        // Either permission being granted is enough to save.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The stored flag decides between the in-page panel and a toast.
        if (settings.isPermissionShow()) {
            permissionDialog.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(activity, "请手动打开存储权限，避免该功能无法正常使用", Toast.LENGTH_LONG).show();
        }
        // The request is made even when the toast path is taken; code 100 is what
        // onStorageAccessResult checks.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        return false;
    }

    /** After the answer to request 100 the panel goes; a refusal for good keeps it from showing again. */
    static void onStorageAccessResult(Activity activity, int requestCode, View permissionDialog, CalendarPreferences settings) {
        if (requestCode == 100) {
            permissionDialog.setVisibility(View.GONE);
            // Denied with no rationale to show right after asking is taken as declined for good,
            // and future requests then use the toast.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                settings.setPermissionShow(false);
            }
        }
    }

    /**
     * State 3: the entry has content and can be saved; 2: nothing to save yet. A given text
     * replaces the title.
     */
    @Override
    public void onResult(int index, int state, String text) {
        if (text != null) {
            ((TextView) findViewById(R.id.title_text)).setText(text);
        }
        Button doneButton = (Button) findViewById(R.id.right_button);
        // State 2 greys done and stops taps.
        if (state == 2) {
            doneButton.setTextColor(SkinManager.getInstance().getSkinColor("title_no_edit_text_color", R.color.title_no_edit_text_color));
            doneButton.setClickable(false);
        } else {
            doneButton.setTextColor(SkinManager.getInstance().getSkinColor("title_text_color", R.color.title_text_color));
            // Setting the click listener again also makes the view clickable, undoing the
            // setClickable(false) from state 2.
            doneButton.setOnClickListener(doneClickListener);
        }
    }
}
