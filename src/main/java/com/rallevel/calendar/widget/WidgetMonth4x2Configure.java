/*
 * Runs the configuration screen for the 4x2 month widget, where the user picks one of five
 * background themes and sees it previewed over the current wallpaper. onCreate marks the result as
 * canceled, builds the views, then reads the target widget id from the launching intent. Each
 * gallery selection updates the preview, the theme label, the indicator dots and selectedIndex.
 * Pressing OK goes through an app-list consent check that may show a dialog before saveAndFinish
 * runs. saveAndFinish stores the index, refreshes the widget and returns the id to the host.
 */
package com.rallevel.calendar.widget;

import android.Manifest;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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

public class WidgetMonth4x2Configure extends AppCompatActivity implements View.OnClickListener, EcoAdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {

    /**
     * Read from the launching intent in onCreate, and stays INVALID_APPWIDGET_ID when the intent
     * carries the "setting" extra; saveAndFinish passes it both to the widget update and back in
     * the result.
     */
    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Gallery position last reported by onItemSelected, and the value that saveAndFinish persists;
     * the default of 0 matches the gallery's initial setSelection(0).
     */
    private int selectedIndex = 0;
    /**
     * Five labels matched by index to themeBackgrounds; onItemSelected reads both arrays at the
     * same position, so they must keep the same length and order.
     */
    private String[] themeNames = new String[]{"\u9ed1\u8272\u900f\u660e/\u767d\u5b57", "\u900f\u660e\u4e3b\u9898/\u767d\u5b57",
            "\u900f\u660e\u4e3b\u9898/\u9ed1\u5b57", "\u767d\u8272\u900f\u660e/\u767d\u5b57",
            "\u767d\u8272\u900f\u660e/\u9ed1\u5b57"};
    /**
     * Also handed to the gallery adapter, so the gallery items and the preview backgrounds come
     * from the same array.
     */
    private int[] themeBackgrounds = new int[]{R.drawable.widget_month_4x2black_trans_white, R.drawable.widget_month_4x2_transparent_white,
            R.drawable.widget_month_4x2_transparent_black, R.drawable.widget_month_4x2_white_trans_white, R.drawable.widget_month_4x2_white_trans_black};

    private WidgetImageAdapter adapter;
    private ImageSwitcher imageSwitcher;
    private EcoGallery gallery;

    /**
     * One indicator dot per theme, highlighted by updatePointIndicators.
     */
    ImageView pointDot1, pointDot2, pointDot3, pointDot4, pointDot5;
    private TextView themeNameView;
    /**
     * Its app-list flag gates saving: saveAndFinish does nothing until the flag is set.
     */
    WeatherPrefs agreementManager;

    /**
     * Inflates the layout and wires every listener; onCreate calls it before the widget id is
     * read.
     */
    private void initViews() {
        setContentView(R.layout.clock_widget_4x1_configure_layout);
        adapter = new WidgetImageAdapter(themeBackgrounds, this, 3);
        imageSwitcher = (ImageSwitcher) this.findViewById(R.id.imageswitcher);
        gallery = (EcoGallery) this.findViewById(R.id.gallery);
        gallery.setAdapter(adapter);
        gallery.setOnItemSelectedListener(this);
        // Starts on the first theme, in line with selectedIndex's default of 0.
        gallery.setSelection(0);
        // The factory has to be set before the switcher shows anything, because makeView supplies
        // its child views.
        imageSwitcher.setFactory(this);
        imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
                android.R.anim.fade_in));
        imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
                android.R.anim.fade_out));

        // Show the current wallpaper behind the preview when storage access is granted
        final ImageView imageView = (ImageView) findViewById(R.id.widget_img);
        // Both read and write access must be granted; otherwise the preview keeps whatever
        // widget_img shows by default.
        boolean hasStoragePermissions = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (hasStoragePermissions) {
            try {
                WallpaperManager manager = WallpaperManager.getInstance(WidgetMonth4x2Configure.this);
                Drawable drawable = manager.getDrawable();
                if (drawable != null) {
                    // The cast assumes a bitmap-backed wallpaper; any exception here, including a
                    // failed cast, is swallowed and the preview is left unchanged.
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    imageView.setImageBitmap(bitmap);
                }
            } catch (Exception e) {
            }
        }

        pointDot1 = (ImageView) findViewById(R.id.point1);
        pointDot2 = (ImageView) findViewById(R.id.point2);
        pointDot3 = (ImageView) findViewById(R.id.point3);
        pointDot4 = (ImageView) findViewById(R.id.point4);
        pointDot5 = (ImageView) findViewById(R.id.point5);
        themeNameView = (TextView) findViewById(R.id.theme_name);
        LinearLayout help = (LinearLayout) findViewById(R.id.help);
        help.setOnClickListener(this);
        TextView okText = (TextView) findViewById(R.id.ok);
        okText.setOnClickListener(this);

        TextView goToSetting = findViewById(R.id.go_to_setting);
        goToSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system settings for this app, then tries to save, which finishes only
                // if app-list consent was already given.
                AppUtils.openAppSettings(WidgetMonth4x2Configure.this);
                saveAndFinish();
            }
        });

        RelativeLayout autoStartImg = findViewById(R.id.auto_start_img);
        autoStartImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openAppSettings(WidgetMonth4x2Configure.this);
                saveAndFinish();
            }
        });
        ImageView imageView21 = findViewById(R.id.qq);
        imageView21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }

        });
    }

    /**
     * Writes the preference, pushes a widget update, then replaces the CANCELED result set in
     * onCreate with RESULT_OK carrying the same widget id.
     */
    private void saveAndFinish() {
        // Without consent nothing is stored and the screen stays open; the OK path asks through a
        // dialog before getting here.
        if (!agreementManager.isAllowAppList()) {
            return;
        }
        new WidgetPreferences(WidgetMonth4x2Configure.this).setWidgetDayMonth4x2Bg(selectedIndex);
        // Push widget update with the newly chosen background
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        new WidgetMonth4x2().updateWidget(WidgetMonth4x2Configure.this,
                appWidgetManager, widgetId);

        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    @Override
    public void onItemSelected(EcoAdapterView<?> parent, View view, int position, long id) {
        // The modulo keeps the background index in range, for example position 7 gives 7 % 5 = 2,
        // the third background.
        imageSwitcher.setBackgroundResource(themeBackgrounds[position % themeBackgrounds.length]);
        selectedIndex = position;
        themeNameView.setText(themeNames[position]);
        updatePointIndicators(position);
    }

    /**
     * Resets all five dots to plain and then highlights the one matching the position, so position
     * 2 highlights pointDot3; a position outside 0 to 4 leaves all dots plain.
     */
    private void updatePointIndicators(int position) {
        pointDot1.setBackgroundResource(R.drawable.widget_point_icon);
        pointDot2.setBackgroundResource(R.drawable.widget_point_icon);
        pointDot3.setBackgroundResource(R.drawable.widget_point_icon);
        pointDot4.setBackgroundResource(R.drawable.widget_point_icon);
        pointDot5.setBackgroundResource(R.drawable.widget_point_icon);
        if (position == 0) {
            pointDot1.setBackgroundResource(R.drawable.widget_point_icon_selected);
        } else if (position == 1) {
            pointDot2.setBackgroundResource(R.drawable.widget_point_icon_selected);
        } else if (position == 2) {
            pointDot3.setBackgroundResource(R.drawable.widget_point_icon_selected);
        } else if (position == 3) {
            pointDot4.setBackgroundResource(R.drawable.widget_point_icon_selected);
        } else if (position == 4) {
            pointDot5.setBackgroundResource(R.drawable.widget_point_icon_selected);
        }
    }

    @Override
    public void onNothingSelected(EcoAdapterView<?> parent) {

    }

    @Override
    public View makeView() {
        // Child view for the ImageSwitcher, scaled to fit its bounds without cropping.
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the OK view leads to an action here.
        if (id == R.id.ok) {
            if (!agreementManager.isAllowAppList()) {
                // The positive answer records consent and saves right away; the negative answer
                // leaves the screen open with nothing stored.
                new PermissionDialog(WidgetMonth4x2Configure.this, new PermissionDialog.PermissionDialogListener() {
                    @Override
                    public void onPositive() {
                        agreementManager.setAllowAppList(true);
                        saveAndFinish();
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

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Tints the status bar with a fixed teal color before the layout is built.
        AppUtils.setStatusBarColor(this, Color.parseColor("#016982"));
        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if they press the back button.
        setResult(RESULT_CANCELED);
        agreementManager = new WeatherPrefs(this);
        initViews();
        Intent intent = getIntent();
        // When opened with a "setting" extra, no widget id is read and the activity stays open.
        if (intent.hasExtra("setting")) {
            intent.getBooleanExtra("setting", false);
        } else {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                widgetId = extras.getInt(
                        AppWidgetManager.EXTRA_APPWIDGET_ID,
                        AppWidgetManager.INVALID_APPWIDGET_ID);
            }
            // With no valid id the activity closes at once, and the host sees the CANCELED result.
            if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Baidu Mobile Stats session tracking; each onPause call is paired with the onResume call
        // below.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
