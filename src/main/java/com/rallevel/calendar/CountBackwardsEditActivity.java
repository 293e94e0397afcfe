package com.rallevel.calendar;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.fragment.CountDownEditFragment;
import com.rallevel.calendar.fragment.KeyboardFragment;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;

/**
 * Hosts CountDownEditFragment in R.id.content_layout. The fragment reads the "schedule" or
 * "starttime" extra itself, saves, and sets the result; it reports its edit state through onResult.
 */
public class CountBackwardsEditActivity extends TaskAwareActivity implements KeyboardFragment.ResultCallback {

    @BindView(R.id.permission_dialog)
    LinearLayout permissionDialog;

    CalendarPreferences settings;

    CountDownEditFragment countDownFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.count_backwards_edit_layout);
        AppUtils.setStatusBarColorWithIcons(this,
                SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color),
                new CalendarPreferences(this).getThemeType() == 0);
        // Must follow setContentView so permission_dialog and the title buttons can be found.
        ButterKnife.bind(this);
        settings = new CalendarPreferences(this);
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(getIntent().hasExtra(CountDownEditFragment.SCHEDULE) ? "编辑倒数日" : "新建倒数日");
        countDownFragment = new CountDownEditFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, countDownFragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handed to the fragment, which asks before discarding edits.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            countDownFragment.onPrepare();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick({R.id.left_button, R.id.right_button})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                countDownFragment.onPrepare();
                break;
            case R.id.right_button:
                // Same storage check as the other editors: ask first, the user saves again once
                // access is granted.
                if (AllEdit.hasStorageAccess(this, permissionDialog, settings)) {
                    countDownFragment.onLoad();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AllEdit.onStorageAccessResult(this, requestCode, permissionDialog, settings);
    }

    /**
     * State 3 means the entry was edited, 2 that nothing changed yet. Save stays available in both,
     * because the pin switch changes nothing the fragment reports.
     */
    @Override
    public void onResult(int index, int state, String data) {
        Button saveButton = (Button) findViewById(R.id.right_button);
        if (saveButton != null) {
            saveButton.setText("保存");
        }
    }
}
