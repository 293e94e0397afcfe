/*
 * Runs the setup screen shown when a 2x2 countdown widget is placed. The user picks one of six
 * theme backgrounds in a gallery, and the preview, theme name and dot indicator follow the
 * selection. onCreate first sets RESULT_CANCELED, then builds the views and reads the widget id.
 * Confirming saves the chosen index, renders the widget through WidgetCountdown2x2.updateWidget
 * and returns the id with RESULT_OK. Saving only happens once the app-list flag in WeatherPrefs is
 * set, and a PermissionDialog asks for that flag when it is not.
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
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher.ViewFactory;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.rallevel.calendar.R;
import com.rallevel.calendar.adapter.WidgetImageAdapter;
import com.rallevel.calendar.settings.WidgetPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.view.PermissionDialog;
import com.rallevel.calendar.view.ecogallery.EcoAdapterView;
import com.rallevel.calendar.view.ecogallery.EcoAdapterView.OnItemSelectedListener;
import com.rallevel.calendar.view.ecogallery.EcoGallery;
import com.rallevel.calendar.weather.location.WeatherPrefs;

public class WidgetDountdown2x2Configure extends AppCompatActivity implements OnClickListener, OnItemSelectedListener, ViewFactory {
    private com.rallevel.calendar.view.ecogallery.EcoGallery gallery;
    private ImageSwitcher imageSwitcher;
    private WidgetImageAdapter themeAdapter;
    /**
     * Stays 0 when the launch intent has no extras. Since 0 equals
     * AppWidgetManager.INVALID_APPWIDGET_ID, onCreate then finishes the activity.
     */
    private int appWidgetId = 0; // 当前widget的ID
    /**
     * Gallery position of the chosen theme. finishConfigure stores it as the countdown background
     * index.
     */
    private int selectedIndex = 0;
    private TextView themeNameText;
    /**
     * Parallel to themeBackgrounds: entry i names background i. Both arrays must keep the same
     * order and length of six, and the six point views assume that count too.
     */
    private String[] themeNames =new String[]{"黑色透明/白字","白色/黑字","透明主题/白字","透明主题/黑字","白色透明/黑字","黑色/白字"};
    private int[] themeBackgrounds = new int[]{R.drawable.widget_countdown_2x2_black_trans, R.drawable.widget_countdown_2x2_white,R.drawable.widget_countdown_2x2_transparent,
            R.drawable.widget_countdown_2x2_transparent_black,R.drawable.widget_countdown_2x2_white_black,
            R.drawable.widget_countdown_2x2_black};
    ImageView point1,point2,point3,point4,point5,point6;
    /**
     * Holds the app-list agreement flag. onClick and finishConfigure both check it before anything
     * is saved.
     */
    WeatherPrefs agreement;
    private void initViews() {
        setContentView(R.layout.clock_widget_4x1_configure_layout);
        // The adapter gets the same drawable array that onItemSelected indexes, so gallery
        // positions line up with preview backgrounds.
        themeAdapter = new WidgetImageAdapter(themeBackgrounds, this,2);
        gallery = (com.rallevel.calendar.view.ecogallery.EcoGallery) findViewById(R.id.gallery);
        imageSwitcher = (ImageSwitcher) findViewById(R.id.imageswitcher);
        gallery.setAdapter(themeAdapter);
        gallery.setOnItemSelectedListener(this);
        gallery.setSelection(0);
        // The factory has to be set before the switcher shows anything; makeView supplies its
        // ImageView children.
        imageSwitcher.setFactory(this);
        imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        ImageView background =(ImageView)findViewById(R.id.widget_img);
        //有sd卡读写权限时才读取壁纸
        boolean readWritePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED;
        // The wallpaper is drawn behind the preview only when both storage permissions are
        // granted. Any exception, including a wallpaper that is not a BitmapDrawable, leaves the
        // layout's default image in place.
        if (readWritePermission) {
            try {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                Drawable wallpaperDrawable = wallpaperManager.getDrawable();
                if (wallpaperDrawable != null) {
                    Bitmap bitmap = ((BitmapDrawable) wallpaperDrawable).getBitmap();
                    background.setImageBitmap(bitmap);
                }
            }catch (Exception e){
            }
        }

        point1=(ImageView)findViewById(R.id.point1);
        point2=(ImageView)findViewById(R.id.point2);
        point3=(ImageView)findViewById(R.id.point3);
        point4=(ImageView)findViewById(R.id.point4);
        point5=(ImageView)findViewById(R.id.point5);
        point6=(ImageView)findViewById(R.id.point6);
        // The sixth dot is forced visible so that every one of the six themes has an indicator.
        point6.setVisibility(View.VISIBLE);
        this.themeNameText = (TextView) findViewById(R.id.theme_name);
        ((LinearLayout) findViewById(R.id.help)).setOnClickListener(this);
        ((TextView) findViewById(R.id.ok)).setOnClickListener(this);
        ((TextView) findViewById(R.id.go_to_setting)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openAppSettings(WidgetDountdown2x2Configure.this);
                finishConfigure();
            }
        });
        //自启动权限图片
        ((RelativeLayout) findViewById(R.id.auto_start_img)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openAppSettings(WidgetDountdown2x2Configure.this);
                finishConfigure();
            }
        });
        ((ImageView) findViewById(R.id.qq)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Does nothing until the app-list flag is allowed. The background index is written before the
     * widget is rendered, and only then is the widget id returned with RESULT_OK and the screen
     * closed.
     */
    private void finishConfigure(){
        if (!agreement.isAllowAppList()){
            return;
        }
        WidgetPreferences settings = new WidgetPreferences(this);
        settings.setWidgetCountDown2x2Bg(selectedIndex);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        WidgetCountdown2x2 widget =  new WidgetCountdown2x2();
        widget.updateWidget(this, appWidgetManager,appWidgetId);
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }
    /**
     * Resets all six dots, then highlights the one at position. A position outside 0–5 leaves
     * every dot unselected.
     */
    private void updatePointIndicator(int position){
        point1.setBackgroundResource(R.drawable.widget_point_icon);
        point2.setBackgroundResource(R.drawable.widget_point_icon);
        point3.setBackgroundResource(R.drawable.widget_point_icon);
        point4.setBackgroundResource(R.drawable.widget_point_icon);
        point5.setBackgroundResource(R.drawable.widget_point_icon);
        point6.setBackgroundResource(R.drawable.widget_point_icon);
        if(position==0){
            point1.setBackgroundResource(R.drawable.widget_point_icon_selected);
        }else if(position==1){
            point2.setBackgroundResource(R.drawable.widget_point_icon_selected);
        }else if(position==2){
            point3.setBackgroundResource(R.drawable.widget_point_icon_selected);
        }else if(position==3){
            point4.setBackgroundResource(R.drawable.widget_point_icon_selected);
        }else if(position==4){
            point5.setBackgroundResource(R.drawable.widget_point_icon_selected);
        }else if(position==5){
            point6.setBackgroundResource(R.drawable.widget_point_icon_selected);
        }
    }
    @Override
    public void onItemSelected(EcoAdapterView<?> parent, View view, int position, long id) {
        // The modulo keeps the background lookup inside the six-entry array; for example, position
        // 7 maps to background 1.
        imageSwitcher.setBackgroundResource(themeBackgrounds[position % themeBackgrounds.length]);
        selectedIndex = position;
        this.themeNameText.setText(themeNames[position]);
        updatePointIndicator(position);
    }

    @Override
    public void onNothingSelected(EcoAdapterView<?> parent) {
    }

    @Override
    public View makeView() {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ScaleType.FIT_CENTER);
        return imageView;
    }

    @Override
    public void onClick(View v) {
        // For the OK button with no agreement yet, a dialog is shown. Positive stores the flag and
        // then saves; negative keeps the screen open. Once the flag is set, finishConfigure runs
        // and control falls through to the default break.
        switch (v.getId()) {
            case R.id.ok:
                if (!agreement.isAllowAppList()){
                    new PermissionDialog(this, new PermissionDialog.PermissionDialogListener() {
                        @Override
                        public void onPositive() {
                            agreement.setAllowAppList(true);
                            finishConfigure();
                        }

                        @Override
                        public void onNegative() {

                        }
                    }).show();
                    break;
                }
                finishConfigure();
            default:
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setStatusBarColor(this, Color.parseColor("#016982"));
        // Set before anything else so that leaving the screen without finishConfigure cancels
        // placement of the widget.
        setResult(RESULT_CANCELED);
        agreement=new WeatherPrefs(this);
        // Views are built before the widget id is read, so the UI is ready even if the id turns
        // out invalid and the activity finishes.
        initViews();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }
}
