/*
 * Configuration screen for a 4x4 widget instance: it shows four selectable style rows, tracks the
 * chosen row in selectedStyle and, on confirm, stores that index through WidgetPreferences,
 * redraws the widget with Widget4x4 and returns RESULT_OK carrying the widget id. onCreate presets
 * RESULT_CANCELED and reads the widget id from the launching intent, finishing at once if none
 * came with it. Confirming needs the WeatherPrefs app-list flag; while it is unset a
 * PermissionDialog is shown first, and only its positive answer sets the flag and saves. The left
 * title button just finishes, so the canceled result stands.
 */
package com.rallevel.calendar.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rallevel.calendar.R;
import com.rallevel.calendar.settings.WidgetPreferences;
import com.rallevel.calendar.view.PermissionDialog;
import com.rallevel.calendar.weather.location.WeatherPrefs;

public class Widget4x4Configure extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created in onCreate before any view exists; its app-list flag is read on every confirm and
     * again inside saveAndFinish.
     */
    WeatherPrefs weatherPrefs;

    private ImageView firstRadioIcon, secondRadioIcon, thirdRadioIcon, fourthRadioIcon;
    private TextView firstStyleText, secondStyleText, thirdStyleText, fourthStyleText;
    /**
     * Index 0 to 3 of the four style rows; starts at 0, so the first row is checked when the
     * screen opens, and this exact number is what gets saved as the widget background.
     */
    private int selectedStyle = 0;
    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent carries an id; onCreate closes the
     * activity in that case.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * All four rows share this activity as their click listener and onClick tells them apart by
     * view id; updateStyleViews runs last so the default selection is drawn once every view field
     * is bound.
     */
    private void initViews() {
        setContentView(R.layout.widget_4x4_configure_layout);

        RelativeLayout firstLayout = findViewById(R.id.first_selected);
        RelativeLayout twoLayout = findViewById(R.id.two_selected);
        RelativeLayout thirdLayout = findViewById(R.id.third_selected);
        RelativeLayout fourthLayout = findViewById(R.id.four_selected);

        firstStyleText = (TextView) findViewById(R.id.firth_style);
        secondStyleText = (TextView) findViewById(R.id.two_style);
        thirdStyleText = (TextView) findViewById(R.id.third_style);
        fourthStyleText = (TextView) findViewById(R.id.four_style);

        firstRadioIcon = (ImageView) findViewById(R.id.first_radd);
        secondRadioIcon = (ImageView) findViewById(R.id.two_radd);
        thirdRadioIcon = (ImageView) findViewById(R.id.third_radd);
        fourthRadioIcon = (ImageView) findViewById(R.id.four_radd);

        firstLayout.setOnClickListener(this);
        twoLayout.setOnClickListener(this);
        thirdLayout.setOnClickListener(this);
        fourthLayout.setOnClickListener(this);

        initTitleBar();
        updateStyleViews();
    }

    private void initTitleBar() {

        TextView rightText = (TextView) findViewById(R.id.title_right_button);
        rightText.setBackgroundColor(Color.TRANSPARENT);
        rightText.setText("确定");
        rightText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without the app-list flag nothing is saved yet; the dialog's positive answer
                // sets the flag and then saves, so saveAndFinish's own flag check passes.
                if (!weatherPrefs.isAllowAppList()) {
                    PermissionDialog permissionDialog = new PermissionDialog(Widget4x4Configure.this, new PermissionDialog.PermissionDialogListener() {
                        @Override
                        public void onPositive() {
                            weatherPrefs.setAllowAppList(true);
                            saveAndFinish();
                        }

                        // Declining does nothing, so the screen stays open with its selection and
                        // the result remains RESULT_CANCELED.
                        @Override
                        public void onNegative() {

                        }
                    });
                    permissionDialog.show();
                } else {
                    saveAndFinish();
                }
            }
        });

        TextView leftTextView = (TextView) findViewById(R.id.title_left_button);
        leftTextView.setBackgroundColor(Color.TRANSPARENT);
        leftTextView.setText("取消");
        leftTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tv = (TextView) findViewById(R.id.title_text_button);
        tv.setText("主题选择");
    }

    /**
     * Every row is first reset to the default text color and unchecked box, then only the row
     * matching selectedStyle is highlighted, which clears the previous choice; a value outside 0
     * to 3 would leave all four unchecked.
     */
    private void updateStyleViews() {
        firstStyleText.setTextColor(Color.parseColor("#111111"));
        secondStyleText.setTextColor(Color.parseColor("#111111"));
        thirdStyleText.setTextColor(Color.parseColor("#111111"));
        fourthStyleText.setTextColor(Color.parseColor("#111111"));

        firstRadioIcon.setBackgroundResource(R.drawable.box_uncheck);
        secondRadioIcon.setBackgroundResource(R.drawable.box_uncheck);
        thirdRadioIcon.setBackgroundResource(R.drawable.box_uncheck);
        fourthRadioIcon.setBackgroundResource(R.drawable.box_uncheck);

        if (selectedStyle == 0) {
            firstStyleText.setTextColor(getResources().getColor(R.color.main_color));
            firstRadioIcon.setBackgroundResource(R.drawable.box_check);
        } else if (selectedStyle == 1) {
            secondStyleText.setTextColor(getResources().getColor(R.color.main_color));
            secondRadioIcon.setBackgroundResource(R.drawable.box_check);
        } else if (selectedStyle == 2) {
            thirdStyleText.setTextColor(getResources().getColor(R.color.main_color));
            thirdRadioIcon.setBackgroundResource(R.drawable.box_check);
        } else if (selectedStyle == 3) {
            fourthStyleText.setTextColor(getResources().getColor(R.color.main_color));
            fourthRadioIcon.setBackgroundResource(R.drawable.box_check);
        }
    }

    private void saveAndFinish() {
        // Repeats the flag check so this method never saves while the app-list flag is off,
        // whichever path called it.
        if (!weatherPrefs.isAllowAppList()) {
            return;
        }
        // The style is written to preferences before the widget is redrawn, in the same step.
        WidgetPreferences settings = new WidgetPreferences(this);
        settings.setWidget4x4Bg(selectedStyle);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        new Widget4x4().updateWidget(this, appWidgetManager, appWidgetId);

        // The host expects the widget id back in the result; RESULT_OK replaces the
        // RESULT_CANCELED set in onCreate.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Maps the clicked row's id to its style index, e.g. the third row gives 2, then redraws
        // the selection.
        switch (v.getId()) {
            case R.id.first_selected:
                selectedStyle = 0;
                updateStyleViews();
                break;
            case R.id.two_selected:
                selectedStyle = 1;
                updateStyleViews();
                break;
            case R.id.third_selected:
                selectedStyle = 2;
                updateStyleViews();
                break;
            case R.id.four_selected:
                selectedStyle = 3;
                updateStyleViews();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set, which initViews does later
        // through setContentView.
        requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);

        super.onCreate(savedInstanceState);

        // Set first so that finishing by any route other than saveAndFinish reports a cancel to
        // the widget host.
        setResult(RESULT_CANCELED);

        weatherPrefs = new WeatherPrefs(this);

        initViews();

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // With no extras the id keeps its INVALID default and the check below ends the activity.
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Without a widget id there is nothing to configure, so the activity closes with the
        // canceled result.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }
}
