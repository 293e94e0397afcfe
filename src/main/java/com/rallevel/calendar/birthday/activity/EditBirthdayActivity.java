/*
 * Hosts the birthday editing form as a KeyboardFragment in R.id.fragment and routes the top bar
 * and the back key to it. The fragment calls onResult to set the title and attach the save and
 * back listeners. Back goes to the fragment's onPrepare, and save goes to its onLoad. Before
 * saving, the storage permissions are checked; when both are denied they are requested with code
 * 100, along with a hint panel or a toast. The permission result hides the panel and, if the user
 * chose not to be asked again, turns the panel off in preferences.
 */
package com.rallevel.calendar.birthday.activity;

import android.Manifest;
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
import com.rallevel.calendar.fragment.BirthEditFragment;
import com.rallevel.calendar.fragment.KeyboardFragment;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.weather.util.StringUtils;

public class EditBirthdayActivity extends TaskAwareActivity implements
		KeyboardFragment.ResultCallback {

	@BindView(R.id.permission_dialog)
	LinearLayout permissionDialog;
	/**
	 * Read by the save listener and the permission result, so it must be set in onCreate before
	 * either can run.
	 */
	CalendarPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.birthday_edit_birthday);
		CalendarPreferences conf = new CalendarPreferences(this);
		if (conf.getThemeType() == 0) {
			AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), true);
		} else {
			AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), false);
		}
		// Binding fills permissionDialog, which the save listener and the permission result both
		// use.
		ButterKnife.bind(this);
		prefs  = new CalendarPreferences(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, with a repeat count of 0, is taken and passed to the
		// fragment; repeats from a held key fall through to default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {// 重写back键功能
			currentFragment().onPrepare();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Stores the new intent so later getIntent calls return it rather than the one that
		// started the activity.
		setIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 100:
				// The hint panel is hidden whatever the user answered.
				permissionDialog.setVisibility(View.GONE);
				//勾选了不再询问
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
						&& !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
					prefs.setPermissionShow(false);
				}
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		((BirthEditFragment)currentFragment()).updateTitle();
	}

	private KeyboardFragment currentFragment() {
		return (KeyboardFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment);
	}

	View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			KeyboardFragment keyboardFragment = currentFragment();
			keyboardFragment.onPrepare();
		}
	};

	View.OnClickListener saveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			//动态获取权限
			if (ContextCompat.checkSelfPermission(EditBirthdayActivity.this,
					Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(EditBirthdayActivity.this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				// Permissions are requested only when both read and write are denied; if either is
				// granted, the save goes straight to onLoad. The panel appears while the
				// preference allows it, otherwise a toast does, and the request is made either
				// way.
				if (prefs != null && prefs.isPermissionShow()) {
					permissionDialog.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(EditBirthdayActivity.this, "请手动打开存储权限，避免该功能无法正常使用", Toast.LENGTH_LONG).show();
				}
				ActivityCompat.requestPermissions(EditBirthdayActivity.this,
						new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
			} else {
				KeyboardFragment keyboardFragment = currentFragment();
				keyboardFragment.onLoad();
			}
		}
	};

	@Override
	public void onResult(int requestCode, int resultCode, String data) {

		// requestCode and resultCode are not used. Without a top layout nothing is changed, and
		// empty data gives the default create title.
		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.top_layout);
		if (topLayout == null) {
			return;
		}
		TextView title = (TextView) topLayout.findViewById(R.id.title_text);
		if(!StringUtils.isEmpty(data)){
			title.setText(data);
		} else {
			title.setText(R.string.birthday_create_birthday);
		}

		Button rightBtn = (Button) findViewById(R.id.right_button);
		// The button ends up visible with the save label, whatever the brief hiding before.
		rightBtn.setVisibility(View.INVISIBLE);
		ImageView leftBtn = (ImageView) topLayout.findViewById(R.id.left_button);

		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("保存");
		rightBtn.setOnClickListener(saveClickListener);
		leftBtn.setOnClickListener(backClickListener);
	}
}
