/*
 * Configuration screen shown when a 4x2 weather-and-schedule widget is placed. The user scrolls a
 * gallery of five backgrounds, and each selection updates the preview, theme name and page dots.
 * Confirming stores the chosen index and redraws the widget. onCreate marks the result cancelled
 * and reads the widget id from the launch extras, finishing when there is none, unless a "setting"
 * extra is present. Confirming goes through a permission dialog until WeatherPrefs allows the app
 * list, because saveAndFinish does nothing before then. The preview behind the gallery shows the
 * current wallpaper when both storage permissions are held.
 */
package com.rallevel.calendar.widget;

import android.Manifest;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.baidu.mobstat.StatService;
import com.rallevel.calendar.R;
import com.rallevel.calendar.adapter.WidgetImageAdapter;
import com.rallevel.calendar.settings.WidgetPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.view.PermissionDialog;
import com.rallevel.calendar.view.ecogallery.EcoAdapterView;
import com.rallevel.calendar.view.ecogallery.EcoGallery;
import com.rallevel.calendar.weather.location.WeatherPrefs;

public class WidgetWeatherSchedule4x2Configure extends AppCompatActivity implements View.OnClickListener, EcoAdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {
    /**
     * Stays INVALID_APPWIDGET_ID when the activity is opened with the "setting" extra.
     */
    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Gallery position last selected; saved as the background index.
     */
    private int selectedIndex = 0;

    private EcoGallery gallery;
    private WidgetImageAdapter galleryAdapter;
    private ImageSwitcher imageSwitcher;
    ImageView pointView1;
    ImageView pointView2;
    ImageView pointView3;
    ImageView pointView4;
    ImageView pointView5;
    private TextView themeNameView;
    WeatherPrefs weatherConfig;
    /**
     * Indexed in step with themeBackgrounds: name i describes background i.
     */
    private String[] themeNames = new String[]{"黑色透明/白字", "透明主题/白字", "透明主题/黑字", "白色主题/黑字", "白色透明/黑字"
    };
    private int[] themeBackgrounds = new int[]{R.drawable.widget_weather_schdule_black_trans_white,
            R.drawable.widget_weather_schdule_transparent_white, R.drawable.widget_weather_schdule_transparent_black,
            R.drawable.widget_weather_schdule_white_black, R.drawable.widget_weather_schdule_white_trans_black
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setStatusBarColor(this, Color.parseColor("#016982"));
        // Set first so that leaving by back or finish() before confirming reports the placement to
        // the host as cancelled.
        setResult(RESULT_CANCELED);
        weatherConfig = new WeatherPrefs(this);
        initViews();
        Intent intent = getIntent();
        // The "setting" path returns before reading a widget id and does not finish, so the screen
        // stays open with widgetId invalid.
        if (intent.hasExtra("setting")) {
            intent.getBooleanExtra("setting", false);
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // finish() does not return; onCreate simply ends here and the cancelled result is
        // delivered.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    private void initViews() {
        setContentView(R.layout.clock_widget_4x1_configure_layout);
        galleryAdapter = new WidgetImageAdapter(themeBackgrounds, this, 3);
        imageSwitcher = findViewById(R.id.imageswitcher);
        gallery = findViewById(R.id.gallery);
        gallery.setAdapter(galleryAdapter);
        gallery.setOnItemSelectedListener(this);
        gallery.setSelection(0);
        imageSwitcher.setFactory(this);
        imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        ImageView widgetImageView = findViewById(R.id.widget_img);
        // The wallpaper is read only when both storage permissions are granted; otherwise the
        // preview image keeps its layout default.
        boolean permissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (permissionGranted) {
            try {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                Drawable wallpaperDrawable = wallpaperManager.getDrawable();
                if (wallpaperDrawable != null) {
                    // A wallpaper that is not a BitmapDrawable throws here, and the catch swallows
                    // it, leaving the preview unchanged.
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) wallpaperDrawable;
                    widgetImageView.setImageBitmap(bitmapDrawable.getBitmap());
                }
            } catch (Exception ignored) {
            }
        }
        pointView1 = findViewById(R.id.point1);
        pointView2 = findViewById(R.id.point2);
        pointView3 = findViewById(R.id.point3);
        pointView4 = findViewById(R.id.point4);
        pointView5 = findViewById(R.id.point5);
        themeNameView = findViewById(R.id.theme_name);
        ((LinearLayout) findViewById(R.id.help)).setOnClickListener(this);
        ((TextView) findViewById(R.id.ok)).setOnClickListener(this);
        ((TextView) findViewById(R.id.go_to_setting)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openAppSettings(WidgetWeatherSchedule4x2Configure.this);
                saveAndFinish();
            }
        });
        ((RelativeLayout) findViewById(R.id.auto_start_img)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openAppSettings(WidgetWeatherSchedule4x2Configure.this);
                saveAndFinish();
            }
        });
        ((ImageView) findViewById(R.id.qq)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void saveAndFinish() {
        // Without the app-list permission nothing is saved and the screen stays open.
        if (!weatherConfig.isAllowAppList()) {
            return;
        }
        // The background index is stored before updateWidget redraws the widget with this id.
        new WidgetPreferences(this).setWidgetWeatherSchedule4x2Bg(selectedIndex);
        AppWidgetManager instance = AppWidgetManager.getInstance(this);
        WidgetWeatherSchedule4x2 widget = new WidgetWeatherSchedule4x2();
        widget.updateWidget(this, instance, widgetId);
        Intent result = new Intent();
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // RESULT_OK with the widget id tells the host the configuration succeeded, replacing the
        // cancelled result set in onCreate.
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Clears all five dots, then highlights the one at position; a position outside 0..4 leaves
     * none highlighted.
     */
    private void updatePointIndicator(int position) {
        pointView1.setBackgroundResource(R.drawable.widget_point_icon);
        pointView2.setBackgroundResource(R.drawable.widget_point_icon);
        pointView3.setBackgroundResource(R.drawable.widget_point_icon);
        pointView4.setBackgroundResource(R.drawable.widget_point_icon);
        pointView5.setBackgroundResource(R.drawable.widget_point_icon);
        if (position == 0) {
            pointView1.setBackgroundResource(R.drawable.widget_point_icon_selected);
        } else if (position == 1) {
            pointView2.setBackgroundResource(R.drawable.widget_point_icon_selected);
        } else if (position == 2) {
            pointView3.setBackgroundResource(R.drawable.widget_point_icon_selected);
        } else if (position == 3) {
            pointView4.setBackgroundResource(R.drawable.widget_point_icon_selected);
        } else if (position == 4) {
            pointView5.setBackgroundResource(R.drawable.widget_point_icon_selected);
        }
    }

    @Override
    public void onItemSelected(EcoAdapterView<?> parent, View view, int position, long id) {
        // The modulo keeps the background lookup in range, while the name lookup and the dots use
        // position directly.
        imageSwitcher.setBackgroundResource(themeBackgrounds[position % themeBackgrounds.length]);
        selectedIndex = position;
        themeNameView.setText(themeNames[position]);
        updatePointIndicator(position);
    }

    @Override
    public void onNothingSelected(EcoAdapterView<?> parent) {
    }

    /**
     * Factory the ImageSwitcher calls for each child view; it is registered through setFactory in
     * initViews.
     */
    @Override
    public View makeView() {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }

    @Override
    public void onClick(View v) {
        // OK saves straight away when the app list is allowed. Otherwise a dialog asks first, and
        // its positive button stores the permission and then saves, while declining leaves the
        // screen open.
        if (v.getId() == R.id.ok) {
            if (!weatherConfig.isAllowAppList()) {
                new PermissionDialog(this, new PermissionDialog.PermissionDialogListener() {
                    @Override
                    public void onPositive() {
                        WidgetWeatherSchedule4x2Configure.this.weatherConfig.setAllowAppList(true);
                        WidgetWeatherSchedule4x2Configure.this.saveAndFinish();
                    }

                    @Override
                    public void onNegative() {
                    }
                }).show();
                return;
            }
            saveAndFinish();
        }
    }
}
