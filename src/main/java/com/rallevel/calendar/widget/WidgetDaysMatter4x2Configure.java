/*
 * Lets the user pick one of five looks for a newly placed widget and then applies it. A gallery of
 * previews drives onItemSelected, which updates the large preview, theme name and page dots and
 * records the index. Confirming, once the app-list flag is granted, stores that index as the
 * widget background style, renders the widget through a new provider instance and returns the
 * widget id with RESULT_OK. Closing the screen any other way leaves the result as RESULT_CANCELED.
 */
package com.rallevel.calendar.widget;

import android.Manifest;
import android.app.Activity;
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

public class WidgetDaysMatter4x2Configure extends AppCompatActivity implements
        View.OnClickListener, EcoAdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {
    private EcoGallery gallery;
    private WidgetImageAdapter adapter;
    private int widgetId = 0;
    /**
     * Index of the current gallery item, saved as the background style; starts at 0 to match the
     * initial selection.
     */
    private int selectedIndex = 0;
    private ImageSwitcher imageSwitcher;
    WeatherPrefs accountManager;
    /**
     * Labels and preview images share indexes, and the saved index is the style number the
     * provider reads, so this order must match the provider's style checks.
     */
    private String[] celanderStype = { "黑色透明/白字","白色/黑字", "透明主题/白字","透明主题/黑字","白色透明/黑字" };
    private int[] celanderStypeIcon = {R.drawable.widget_days_matter_4x2_black_trans, R.drawable.widget_days_matter_4x2_white,
            R.drawable.widget_days_matter_4x2_transparent, R.drawable.widget_days_matter_4x2_transparent_black,
            R.drawable.widget_days_matter_4x2_white_black};
    ImageView pointView1;
    ImageView pointView2;
    ImageView pointView3;
    ImageView pointView4;
    ImageView pointView5;
    private TextView themeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setStatusBarColor(this, Color.parseColor("#016982"));
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();


        // Set first so that leaving without confirming returns a cancel result for this widget id.
        setResult(Activity.RESULT_CANCELED);
        accountManager = new WeatherPrefs(this);
        initViews();

        // The widget id comes from the launching intent; without a valid one the activity closes,
        // after the views have already been built.
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }

    private void initViews() {
        // The layout supplies the gallery, preview switcher, five page dots, theme name and
        // buttons looked up below.
        setContentView(R.layout.clock_widget_4x1_configure_layout);

        adapter = new WidgetImageAdapter(celanderStypeIcon, this, 0);
        gallery = (EcoGallery) findViewById(R.id.gallery);
        imageSwitcher = (ImageSwitcher) findViewById(R.id.imageswitcher);
        gallery.setAdapter(adapter);
        gallery.setOnItemSelectedListener(this);
        // Selecting item 0 triggers onItemSelected, which fills in the preview and name for the
        // first style.
        gallery.setSelection(0);
        imageSwitcher.setFactory(this);
        imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
                android.R.anim.fade_in));
        imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
                android.R.anim.fade_out));
        ImageView widgetImage = (ImageView) this.findViewById(R.id.widget_img);

        // The wallpaper is read only when both storage permissions are already granted; no request
        // is made here.
        boolean hasStroage =
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED;
        if(hasStroage){
            try {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                Drawable wallpaperDrawable = wallpaperManager.getDrawable();
                if (wallpaperDrawable != null) {
                    // Any failure, including a wallpaper that is not a BitmapDrawable, is caught
                    // and leaves the preview background as the layout defines.
                    widgetImage.setImageBitmap(((BitmapDrawable)wallpaperDrawable).getBitmap());
                }
            } catch (Exception e) { }
        }

        pointView1 = (ImageView) findViewById(R.id.point1);
        pointView2 = (ImageView) findViewById(R.id.point2);
        pointView3 = (ImageView) findViewById(R.id.point3);
        pointView4 = (ImageView) findViewById(R.id.point4);
        pointView5 = (ImageView) findViewById(R.id.point5);

        themeName = (TextView) findViewById(R.id.theme_name);

        LinearLayout help = (LinearLayout) findViewById(R.id.help);
        help.setOnClickListener(this);
        TextView ok = (TextView) findViewById(R.id.ok);
        ok.setOnClickListener(this);

        TextView goToSetting = (TextView) findViewById(R.id.go_to_setting);
        goToSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openAppSettings(WidgetDaysMatter4x2Configure.this);
                // saveWidgetAndFinish does nothing until the app-list flag is set, so this saves
                // only when the flag was granted earlier.
                saveWidgetAndFinish();
            }
        });

        RelativeLayout autoStartImg = (RelativeLayout) findViewById(R.id.auto_start_img);
        autoStartImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openAppSettings(WidgetDaysMatter4x2Configure.this);
                saveWidgetAndFinish();
            }
        });

        ImageView qIcon = (ImageView) findViewById(R.id.qq);
        qIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ok) {
            // Without the app-list flag a dialog asks first; agreeing sets the flag and saves,
            // declining leaves the screen open with nothing saved.
            if (!accountManager.isAllowAppList()) {
                PermissionDialog dialog = new PermissionDialog(WidgetDaysMatter4x2Configure.this, new PermissionDialog.PermissionDialogListener() {
                    @Override
                    public void onPositive() {
                        accountManager.setAllowAppList(true);
                        saveWidgetAndFinish();
                    }

                    @Override
                    public void onNegative() {

                    }

                });

                dialog.show();

                // Returns here, so the analytics event below is sent only on the direct path.
                return;
            }

            saveWidgetAndFinish();
            StatService.onEvent(this, "时间4x2插件——已设置", "时间4x2插件——已设置");
        }
    }

    private void saveWidgetAndFinish(){
        // Guards every caller: nothing is stored or returned until the flag is set.
        if (!accountManager.isAllowAppList()) {
            return;
        }
        WidgetPreferences settings = new WidgetPreferences(
                WidgetDaysMatter4x2Configure.this);
        settings.setWidgetHoliday4x2Bg(selectedIndex);
        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(WidgetDaysMatter4x2Configure.this);
        // A new provider instance renders just this widget right away, reading the style written
        // above.
        WidgetDaysMatter4x2 widget = new WidgetDaysMatter4x2();
        widget.updateWidget(WidgetDaysMatter4x2Configure.this, appWidgetManager,
                widgetId);
        // 返回结果
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(Activity.RESULT_OK, resultValue);
        finish();
    }

    @Override
    public void onNothingSelected(EcoAdapterView<?> parent) {

    }

    /**
     * Resets all five dots, then highlights the one at the position; positions outside 0 to 4
     * leave none highlighted.
     */
    private void updatePointIndicator(int position) {
        pointView1.setBackgroundResource(R.drawable.widget_point_icon);
        pointView2.setBackgroundResource(R.drawable.widget_point_icon);
        pointView3.setBackgroundResource(R.drawable.widget_point_icon);
        pointView4.setBackgroundResource(R.drawable.widget_point_icon);
        pointView5.setBackgroundResource(R.drawable.widget_point_icon);
        if(position == 0){
            pointView1.setBackgroundResource(R.drawable.widget_point_icon_selected);
        }else if(position == 1){
            pointView2.setBackgroundResource(R.drawable.widget_point_icon_selected);
        }else if(position == 2){
            pointView3.setBackgroundResource(R.drawable.widget_point_icon_selected);
        }else if(position == 3){
            pointView4.setBackgroundResource(R.drawable.widget_point_icon_selected);
        }else if(position == 4){
            pointView5.setBackgroundResource(R.drawable.widget_point_icon_selected);
        }
    }

    /**
     * 选中风格
     */
    @Override
    public void onItemSelected(EcoAdapterView<?> parent, View view, int position,
                  long id) {
        // The modulo keeps the preview lookup within the five images.
        imageSwitcher.setBackgroundResource(celanderStypeIcon[position % celanderStypeIcon.length]);
        // Stored as is and later saved as the style number.
        selectedIndex = position;
        themeName.setText(this.celanderStype[position]);
        updatePointIndicator(position);
    }

    @Override
    public View makeView() {
        // Factory for the ImageSwitcher's child views; FIT_CENTER keeps the whole preview visible.
        ImageView iview = new ImageView(this);
        iview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return iview;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the onResume call so the analytics service can measure how long the screen is
        // shown.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
