/*
 * Hosts the memorial edit screen and routes its title bar and back key to the fragment held in
 * R.id.fragment. Back, whether from the title bar or the hardware key, goes to the fragment's
 * onPrepare. Save first checks storage permissions and then calls the fragment's onLoad. The title
 * bar's text and listeners are set only when the fragment reports through onResult. The settings
 * object, built in onCreate, decides whether the inline permission explanation or a toast is
 * shown, and the permission result can switch that explanation off for later saves.
 */
package com.rallevel.calendar.birthday.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rallevel.calendar.R;
import com.rallevel.calendar.TaskAwareActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.fragment.KeyboardFragment;
import com.rallevel.calendar.fragment.MemorialEditFragment;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.weather.util.StringUtils;

public class EditMemorialActivity extends TaskAwareActivity implements KeyboardFragment.ResultCallback {
    CalendarPreferences settings;
    @BindView(R.id.permission_dialog)
    LinearLayout permissionDialog;
    /**
     * Assigned to the title bar's back icon only inside onResult, so it does nothing until the
     * fragment has called back at least once.
     */
    android.view.View.OnClickListener backClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EditMemorialActivity.this.getEditFragment().onPrepare();
        }
    };
    android.view.View.OnClickListener saveClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The request path runs only when neither storage permission is granted. If either one
            // is held, saving goes straight to the fragment's onLoad.
            if (ContextCompat.checkSelfPermission(EditMemorialActivity.this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(EditMemorialActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                // A null settings object or a turned-off explanation flag gives a long toast
                // asking for storage to be enabled by hand. Otherwise the inline permission dialog
                // is shown.
                if (EditMemorialActivity.this.settings == null || !EditMemorialActivity.this.settings.isPermissionShow()) {
                    Toast.makeText(EditMemorialActivity.this, "请手动打开存储权限，避免该功能无法正常使用", Toast.LENGTH_LONG).show();
                } else {
                    EditMemorialActivity.this.permissionDialog.setVisibility(View.VISIBLE);
                }
                // Request code 100 must match the check in onRequestPermissionsResult, which hides
                // the dialog again.
                ActivityCompat.requestPermissions(EditMemorialActivity.this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 100);
            } else {
                EditMemorialActivity.this.getEditFragment().onLoad();
            }
        }
    };

    /**
     * Casts to KeyboardFragment, while onResume casts the same fragment further to
     * MemorialEditFragment, so the fragment in R.id.fragment must be that subclass.
     */
    private KeyboardFragment getEditFragment() {
        return (KeyboardFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memorial_edit_laoyut);
        // Both branches use the same skin colour for the status bar. Theme type 0 passes true for
        // the icon flag and any other theme passes false.
        if (new CalendarPreferences(this).getThemeType() == 0) {
            AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), true);
        } else {
            AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), false);
        }
        // Binding has to follow setContentView, because permission_dialog must already be in the
        // inflated layout for the required-view lookup to succeed.
        ButterKnife.bind(this);
        this.settings = new CalendarPreferences(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is the Android back key. Only its first, non-repeated press is handed to the
        // fragment and consumed, and every other key or repeat falls through to the default
        // handling.
        if (keyCode != 4 || event.getRepeatCount() != 0) {
            return super.onKeyDown(keyCode, event);
        }
        getEditFragment().onPrepare();
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Storing the new intent lets later getIntent calls return this intent rather than the one
        // that first started the activity.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((MemorialEditFragment) getEditFragment()).updateTitle();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // The inline explanation is hidden for every result of request 100, whether granted or
            // refused.
            this.permissionDialog.setVisibility(View.GONE);
            // No rationale after a refusal means the system will not ask again. The inline
            // explanation is then switched off for later saves.
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE")) {
                this.settings.setPermissionShow(false);
            }
        }
    }

    @Override
    public void onResult(int requsetCode, int resultCode, String name) {
        // Called by the keyboard fragment. If the top_layout view is absent, nothing is updated
        // and neither title button gets a listener.
        RelativeLayout tileLayout = (RelativeLayout) findViewById(R.id.top_layout);
        if (tileLayout != null) {
            TextView titleText = (TextView) tileLayout.findViewById(R.id.title_text);
            // An empty or null name falls back to the create_memorial title string.
            if (!StringUtils.isEmpty(name)) {
                titleText.setText(name);
            } else {
                titleText.setText(R.string.create_memorial);
            }
            Button saveButton = (Button) findViewById(R.id.right_button);
            saveButton.setVisibility(View.INVISIBLE);
            ImageView backButton = (ImageView) tileLayout.findViewById(R.id.left_button);
            saveButton.setVisibility(View.VISIBLE);
            saveButton.setText("保存");
            // The save and back listeners take effect only from this point on.
            saveButton.setOnClickListener(this.saveClickListener);
            backButton.setOnClickListener(this.backClickListener);
        }
    }
}
