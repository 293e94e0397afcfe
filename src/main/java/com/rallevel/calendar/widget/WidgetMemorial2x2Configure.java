/*
 * Lets the user pick one of six background themes for a 2x2 memorial home-screen widget before the
 * widget is placed, then saves the choice and refreshes that widget. onCreate marks the result as
 * cancelled, builds the views and reads the widget id from the launching intent. Scrolling the
 * gallery drives onItemSelected, which keeps selectedIndex, the large preview, the theme label and
 * the dot row in step. Confirming goes through an app-list consent check held in WeatherPrefs.
 * Only saveAndFinish stores the index, redraws the widget and returns RESULT_OK.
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

import com.rallevel.calendar.R;
import com.rallevel.calendar.adapter.WidgetImageAdapter;
import com.rallevel.calendar.settings.WidgetPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.view.PermissionDialog;
import com.rallevel.calendar.view.ecogallery.EcoAdapterView;
import com.rallevel.calendar.view.ecogallery.EcoGallery;
import com.rallevel.calendar.weather.location.WeatherPrefs;

public class WidgetMemorial2x2Configure extends AppCompatActivity implements View.OnClickListener, EcoAdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {

    /**
     * Stays INVALID_APPWIDGET_ID until onCreate reads the launching intent's extras. If it is
     * still invalid at that point, the activity closes without saving.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private WidgetImageAdapter adapter;
    private EcoGallery gallery;
    private ImageSwitcher imageSwitcher;
    /**
     * Position of the chosen theme, from 0 to 5. It indexes themeNames and backgroundResIds in the
     * same order, and it is the value persisted as the widget background.
     */
    private int selectedIndex = 0;
    
    private String[] themeNames = {
        "黑色透明/白字",
        "白色/黑字",
        "透明主题/白字",
        "透明主题/黑字",
        "白色透明/黑字",
        "黑色/白字"
    };
    
    /**
     * Parallel to themeNames: entry i is the preview background for the theme named at index i.
     */
    private int[] backgroundResIds = {
        R.drawable.widget_memorial_2x2_black_trans,
        R.drawable.widget_memorial_2x2_white,
        R.drawable.widget_memorial_2x2_transparent,
        R.drawable.widget_memorial_2x2_transparent_black,
        R.drawable.widget_memorial_2x2_white_black,
        R.drawable.widget_memorial_2x2_black
    };
    
    /**
     * Its app-list allowance gates saveAndFinish and the confirm button.
     */
    WeatherPrefs agreementManager;
    ImageView point1;
    ImageView point2;
    ImageView point3;
    ImageView point4;
    ImageView point5;
    ImageView point6;
    private TextView themeNameView;

    private void initViews() {

        setContentView(R.layout.clock_widget_4x1_configure_layout);

        adapter = new WidgetImageAdapter(backgroundResIds, this, 2);
        gallery = (EcoGallery) findViewById(R.id.gallery);
        imageSwitcher = (ImageSwitcher) findViewById(R.id.imageswitcher);
        gallery.setAdapter(adapter);
        gallery.setOnItemSelectedListener(this);
        gallery.setSelection(0);

        imageSwitcher.setFactory(this);
        imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
                android.R.anim.fade_in));
        imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
                android.R.anim.fade_out));

        final ImageView img = (ImageView) findViewById(R.id.widget_img);
        
        // Both read and write storage access must be granted before the wallpaper is read.
        boolean mHasStoragePermission = ContextCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;
        
        // Show the current wallpaper behind the preview when storage access is granted
        if (mHasStoragePermission) {
            // Any failure leaves the layout's default preview image in place, for example a
            // wallpaper drawable that is not a BitmapDrawable, which makes the cast throw.
            try {
                WallpaperManager manager = WallpaperManager
                        .getInstance(WidgetMemorial2x2Configure.this);
                Drawable wpd = manager.getDrawable();
                if (wpd != null) {
                    BitmapDrawable bd = (BitmapDrawable) wpd;
                    img.setImageBitmap(bd.getBitmap());
                }

            } catch (Exception e) {
            }
        }

        point1 = findViewById(R.id.point1);
        point2 = findViewById(R.id.point2);
        point3 = findViewById(R.id.point3);
        point4 = findViewById(R.id.point4);
        point5 = findViewById(R.id.point5);
        point6 = findViewById(R.id.point6);
        // Makes the sixth dot visible so that there is one dot for each of the six themes.
        point6.setVisibility(View.VISIBLE);
        themeNameView = findViewById(R.id.theme_name);

        ((LinearLayout) findViewById(R.id.help)).setOnClickListener(this);
        ((TextView) findViewById(R.id.ok)).setOnClickListener(this);
        
        TextView go_to_setting_img = findViewById(R.id.go_to_setting);
        go_to_setting_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openAppSettings(WidgetMemorial2x2Configure.this);
                // When the app-list allowance is off, saveAndFinish returns at once, so this
                // screen stays open behind the settings page.
                saveAndFinish();
            }
        });
        
        RelativeLayout auto_start_img = findViewById(R.id.auto_start_img);
        auto_start_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openAppSettings(WidgetMemorial2x2Configure.this);
                saveAndFinish();
            }
        });
        
        ImageView imageView = findViewById(R.id.qq);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

            }
        });

    }
    
    private void saveAndFinish() {
        // Nothing is saved and no result is set without the allowance, so the RESULT_CANCELED from
        // onCreate still stands.
        if (!agreementManager.isAllowAppList()) {
            return;
        }
        
        WidgetPreferences preferences = new WidgetPreferences(this);
        // The index is written before updateWidget runs, so the redraw can read the new background
        // choice.
        preferences.setWidgetMemorial2x2Bg(selectedIndex);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        WidgetMemorial2x2 widgetProvider = new WidgetMemorial2x2();
        // Pushes the chosen look to the placed widget right away, instead of waiting for a later
        // update.
        widgetProvider.updateWidget(WidgetMemorial2x2Configure.this, appWidgetManager, appWidgetId);
        
        Intent intent = new Intent();
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // RESULT_OK together with the widget id tells the host that configuration succeeded and
        // the widget should be kept.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Resets all six dots to the plain icon and then highlights the one for the given position. A
     * position outside 0 to 5 leaves every dot plain.
     */
    private void updatePointIndicator(int position) {
        point1.setBackgroundResource(R.drawable.widget_point_icon);
        point2.setBackgroundResource(R.drawable.widget_point_icon);
        point3.setBackgroundResource(R.drawable.widget_point_icon);
        point4.setBackgroundResource(R.drawable.widget_point_icon);
        point5.setBackgroundResource(R.drawable.widget_point_icon);
        point6.setBackgroundResource(R.drawable.widget_point_icon);
        
        if (position == 0) {
            point1.setBackgroundResource(R.drawable.widget_point_icon_selected);
        } else if (position == 1) {
            point2.setBackgroundResource(R.drawable.widget_point_icon_selected);
        } else if (position == 2) {
            point3.setBackgroundResource(R.drawable.widget_point_icon_selected);
        } else if (position == 3) {
            point4.setBackgroundResource(R.drawable.widget_point_icon_selected);
        } else if (position == 4) {
            point5.setBackgroundResource(R.drawable.widget_point_icon_selected);
        } else if (position == 5) {
            point6.setBackgroundResource(R.drawable.widget_point_icon_selected);
        }
    }

    @Override
    public void onItemSelected(EcoAdapterView<?> parent, View view, int position, long id) {
        // position is used modulo the array length only here. themeNames is indexed with the raw
        // position. For example, position 3 shows backgroundResIds[3], labels the preview
        // themeNames[3] and highlights point4.
        imageSwitcher.setBackgroundResource(backgroundResIds[position % backgroundResIds.length]);
        selectedIndex = position;
        themeNameView.setText(themeNames[position]);
        updatePointIndicator(position);
    }

    @Override
    public void onNothingSelected(EcoAdapterView<?> parent) {

    }

    @Override
    public View makeView() {
        // Creates the child views that the ImageSwitcher fades between, with images fitted and
        // centered.
        ImageView i = new ImageView(this);
        i.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return i;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ok) {
            // Without the allowance, a consent dialog is shown instead of saving. Accepting it
            // stores the allowance first, so the check in saveAndFinish passes. Declining leaves
            // the screen open.
            if (!agreementManager.isAllowAppList()) {
                    new PermissionDialog(this, new PermissionDialog.PermissionDialogListener() {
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        int statusBarColor = Color.parseColor("#016982");
        AppUtils.setStatusBarColor(this, statusBarColor);
        
        // Set before any other work, so that backing out or an early finish leaves the widget
        // unconfigured.
        setResult(RESULT_CANCELED);

        agreementManager = new WeatherPrefs(this);
        // The views are built before the widget id is checked, so an invalid id still goes through
        // initViews before finish.
        initViews();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // finish does not stop the rest of this method. It only closes the activity once onCreate
        // returns.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }

}
