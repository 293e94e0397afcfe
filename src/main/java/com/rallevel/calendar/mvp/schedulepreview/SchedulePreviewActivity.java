/*
 * Shows one schedule read-only and routes every user action to a SchedulePresenter. onCreate sets
 * up the themed status bar and all row views, then constructs a SchedulePreviewPresenter with
 * itself as view and the launching intent. That presenter reaches this activity only through
 * setPresenter. The presenter drives the screen through the SchedulePreviewView methods. Clicks,
 * dialog choices, editor results from onActivityResult and schedule-update broadcasts all flow
 * back to it. When the screen was launched from the widget, leaving it also reopens MainTab.
 */
package com.rallevel.calendar.mvp.schedulepreview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.TypefaceSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevel.calendar.MainTab;
import com.rallevel.calendar.R;
import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.schedule.ScheduleActivity;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.view.CustomDialog;
import com.rallevel.calendar.view.TextIconHelper;

import java.util.List;

public class SchedulePreviewActivity extends BaseSkinActivity implements SchedulePreviewView {

    /**
     * Forwards schedule-update broadcasts to the presenter; the action check filters out any other
     * intent delivered to it.
     */
    class ScheduleUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.rallevel.calendar.action.schedule.update")) {
                presenter.onScheduleUpdated(intent);
            }
        }
    }

    private LayoutInflater layoutInflater;

    private Button rightButton;
    private View repeatLayout;
    private View alarmsLayout;
    private TextView repeatTitle;
    private View typeLayout;
    private TextView typeTitle;
    private ImageView completeIcon;
    private View typeLine;
    private View alarmLine;
    private View repeatLine;
    private View completeLayout;
    private TextView contentText;
    private TextView descText;
    private TextView timeText;
    private TextView titleText;
    private View deleteLayout;
    private LinearLayout alarmDescLayout;

    /**
     * Created with the activity, registered at the end of onCreate and unregistered in onDestroy.
     */
    private ScheduleUpdateReceiver receiver = new ScheduleUpdateReceiver();
    /**
     * True only when the launching intent carries the widget4x3_add_schedule extra set to true;
     * back and the left title button then reopen MainTab.
     */
    boolean fromWidget = false;

    /**
     * A third of the screen width left after subtracting 50dp, set in onCreate.
     */
    private int itemWidth;
    /**
     * Display density, used to turn the dp sizes of the content icon into pixels.
     */
    private float density;

    private SchedulePresenter presenter;

    /**
     * Choice the alarm dialog holds between item taps and the OK button; it is reset to the
     * initial index each time the dialog is shown.
     */
    private int selectedAlarmIndex;
    /**
     * Same role for the repeat dialog.
     */
    private int selectedRepeatIndex;

    /**
     * Reuses the caller's intent and its extras but redirects it to ScheduleActivity; the result
     * comes back as request 133 in onActivityResult. Passing 0, 0 disables the transition
     * animation.
     */
    @Override
    public void openEditor(Intent intent) {
        intent.setClass(this, ScheduleActivity.class);
        startActivityForResult(intent, 133);
        overridePendingTransition(0, 0);
    }

    /**
     * Seeds selectedAlarmIndex with selectedIndex, so pressing OK without touching the list
     * reports the preselected item. With no items only the title and message show, and OK reports
     * -1. Cancel closes the dialog without notifying the presenter.
     */
    @Override
    public void showChoiceDialog(String title, String message, final String[] items, int selectedIndex) {

        selectedAlarmIndex = selectedIndex;
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        if (items != null && items.length > 0) {
            builder.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    selectedAlarmIndex = which;
                }
            });
        }

        builder.setPositiveButton(R.string.alert_dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (items != null && items.length > 0) {
                            presenter.onAlarmChosen(selectedAlarmIndex);
                        } else {
                            presenter.onAlarmChosen(-1);
                        }
                    }
                });
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    @Override
    public void showDeleteRow() {
        deleteLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the whole complete row; showCompletedStatus and showCountdownStatus make it visible
     * again.
     */
    @Override
    public void hideCompleteButton() {
        completeLayout.setVisibility(View.GONE);
    }

    @Override
    public void showRightButton() {
        rightButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showTime(String fullDateText) {
        timeText.setText(fullDateText);
    }

    @Override
    public void hideDescription() {
        descText.setVisibility(View.GONE);
    }

    @Override
    public void showDescription(String desc) {
        descText.setVisibility(View.VISIBLE);
        descText.setText(desc);
    }

    /**
     * showRepeatRow and hideRepeatRow toggle the row together with its divider.
     */
    @Override
    public void showRepeatRow(String repeatText) {
        repeatLayout.setVisibility(View.VISIBLE);
        repeatLine.setVisibility(View.VISIBLE);
        repeatTitle.setText(repeatText);
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showCompletedStatus() {
        completeLayout.setVisibility(View.VISIBLE);
        completeIcon.setBackground(SkinManager.getInstance().getSkinDrawable("schedule_none_countdown_status",
                        R.drawable.schedule_none_countdown_status));
    }

    @Override
    public void hideTypeRow() {
        typeLayout.setVisibility(View.GONE);
        typeLine.setVisibility(View.GONE);
    }

    @Override
    public void showTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Same effect as showTitle: both write the centred title text.
     */
    @Override
    public void setToolbarTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Content may start with an icon token whose length TextIconHelper reports; without one the
     * text is shown as is. With one, the icon is drawn in place of a placeholder character.
     */
    @Override
    public void showContentText(String contentStr) {
        int length = TextIconHelper.getIconLength(contentStr);
        if (length == 0) {
            contentText.setText(contentStr);
        } else {
            String icon = contentStr.substring(0, length);
            String text = contentStr.substring(length);
            // When only the icon is present, its inner characters become the text, dropping the
            // first and last; a token of length 5 yields characters 1 to 3.
            if (TextUtils.isEmpty(text)) {
                text = icon.substring(1, length - 1);
            }
            // Index 0 holds the character the ImageSpan replaces, index 1 a space, and the text
            // follows.
            SpannableStringBuilder builder = new SpannableStringBuilder("1 " + text);
            Drawable img = TextIconHelper.getIconDrawable(this, icon);
            // Example at 1080 px width: maxWidth = 1080 - 56 - 32 = 992.
            int maxWidth = AppUtils.getScreenWidth(this) - 14 * 2 * 2 - 32;
            // textScaleX is truncated to int before scaling, so the default 1.0 at density 3 gives
            // 3.
            int actualWidth = (int) ((int) contentText.getTextScaleX() * density);
            int textSize = (int) contentText.getTextSize();
            int midLength = text.length();
            // A 32dp square icon lifted by 2dp; at density 3 that is 96 by 96 px moved up 6 px.
            Rect bounds = new Rect(0, 0, (int) (32 * density), (int) (32 * density));
            bounds.offset(0, (int) (-2 * density));
            // Estimates whether the text wraps. At textSize 48 and actualWidth 3, 20 characters
            // give 20 * 51 = 1020 > 992, so the icon moves up another 4dp and the line spacing
            // multiplier becomes 1.2.
            if (midLength * (actualWidth + textSize) > maxWidth) {
                bounds.offset(0, (int) (-4 * density));
                contentText.setLineSpacing(1.0f, 1.2f);
            }
            img.setBounds(bounds);
            ImageSpan iconSpan = new ImageSpan(img);
            builder.setSpan(iconSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            TypefaceSpan ts = new TypefaceSpan("monospace");
            // Monospace applies from index 1, the space, for text.length() characters.
            builder.setSpan(ts, 1, text.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentText.setText(builder);
            contentText.invalidate();
        }
    }

    /**
     * Sets the result for whoever started this activity, then closes it.
     */
    @Override
    public void setResultAndClose(int resultCode, Intent intent) {
        setResult(resultCode, intent);
        finish();
    }

    @Override
    public void hideRepeatRow() {
        repeatLayout.setVisibility(View.GONE);
        repeatLine.setVisibility(View.GONE);
    }

    /**
     * 133 is the editor started by openEditor. Requests 10 and 134 notify the presenter only on
     * RESULT_OK, while request 1 reaches onRepeatEditResult whatever the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 133:
                if (resultCode == Activity.RESULT_OK) {
                    presenter.onScheduleEditResult();
                }
                break;
            case 10:
                if (resultCode == Activity.RESULT_OK) {
                    presenter.onAlarmEditResult();
                }
                break;
            case 1:
                presenter.onRepeatEditResult();
                break;
            case 134:
                if (resultCode == Activity.RESULT_OK) {
                    presenter.onTimeEditResult();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Density is read here, before the presenter exists and can call showContentText, which
        // sizes the icon with it.
        density = getResources().getDisplayMetrics().density;
        // Example at 1080 px and density 3: (1080 - 150) / 3 = 310.
        itemWidth = (int) ((AppUtils.getScreenWidth(this)
                - (density * 50)) / 3);

        setContentView(R.layout.schedule_preview_activity);

        // Theme type 0 passes true as the last status bar argument and any other type passes
        // false; the colour is the skin's title background either way.
        if (new CalendarPreferences(this).getThemeType() == 0) {
            AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance()
                    .getSkinColor("title_bg_color",
                            R.color.title_bg_color), true);
        } else {
            AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance()
                    .getSkinColor("title_bg_color",
                            R.color.title_bg_color), false);
        }

        // Reads the extra only when it is present, so fromWidget stays false otherwise.
        if (getIntent().hasExtra("widget4x3_add_schedule")) {
            fromWidget = getIntent().getBooleanExtra("widget4x3_add_schedule", false);
        }

        // The view methods dereference the fields initViews sets, and the presenter receives this
        // view during construction, so the views must exist first.
        initViews();

        // The constructed object is not kept here; this.presenter is filled only via setPresenter.
        new SchedulePreviewPresenter(this, this, getIntent());

        // Registered last, after the presenter is constructed, because onReceive calls it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.rallevel.calendar.action.schedule.update");
        AppUtils.registerAppReceiver(this, receiver, filter);
    }

    /**
     * Looks up each row's widgets inside that row's own layout, because the rows reuse ids such as
     * icon_image, title_text and arrow. Icons and text colours are skinned through SkinManager by
     * name and resource id.
     */
    private void initViews() {
        layoutInflater = LayoutInflater.from(this);

        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title);
        View leftButton = titleLayout.findViewById(R.id.left_back);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A widget launch also opens MainTab with the custom transition before finishing;
                // otherwise the activity just finishes.
                if (fromWidget) {
                    Intent intent = new Intent(SchedulePreviewActivity.this, MainTab.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                }

                finish();
            }
        });
        titleText = (TextView) titleLayout.findViewById(R.id.title_center_text);
        rightButton = (Button) titleLayout.findViewById(R.id.title_right_button2);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onEditClicked();
            }
        });

        contentText = (TextView) findViewById(R.id.tv_context);
        descText = (TextView) findViewById(R.id.desc_text);

        typeLayout = findViewById(R.id.lay_type);
        ImageView typeIcon = (ImageView) typeLayout.findViewById(R.id.icon_image);
        typeIcon.setBackground(SkinManager.getInstance().getSkinDrawable("schedule_edit_item_category",
                        R.drawable.schedule_edit_item_category));
        View typeArrow = typeLayout.findViewById(R.id.arrow);
        // Arrow hidden here; the complete row hides its arrow the same way below.
        typeArrow.setVisibility(View.GONE);
        typeTitle = (TextView) typeLayout.findViewById(R.id.title_text);
        typeTitle.setSingleLine(true);
        typeTitle.setTextColor(SkinManager.getInstance().getSkinColor("text_color", R.color.text_color));
        typeLine = findViewById(R.id.type_line);

        View timeLayout = findViewById(R.id.lay_time);
        ImageView timeIcon = (ImageView) timeLayout.findViewById(R.id.icon_image);
        timeIcon.setBackground(SkinManager.getInstance()
                .getSkinDrawable("schedule_edit_item_time",
                        R.drawable.schedule_edit_item_time));
        timeText = (TextView) timeLayout.findViewById(R.id.title_text);
        timeText.setTextColor(SkinManager.getInstance().getSkinColor("text_color", R.color.text_color));

        alarmsLayout = findViewById(R.id.lay_alarms);
        ImageView alarmsIcon = (ImageView) alarmsLayout.findViewById(R.id.icon_image);
        alarmsIcon.setBackground(SkinManager.getInstance()
                .getSkinDrawable("schedule_edit_item_alarm1",
                        R.drawable.schedule_edit_item_alarm1));
        alarmDescLayout = (LinearLayout) findViewById(R.id.alarm_desc_layout);
        alarmLine = findViewById(R.id.alarm_line);


        repeatLayout = findViewById(R.id.lay_repeat);
        ImageView repeatIcon = (ImageView) repeatLayout.findViewById(R.id.icon_image);
        repeatIcon.setBackground(SkinManager.getInstance().getSkinDrawable("schedule_edit_item_repeat",
                        R.drawable.schedule_edit_item_repeat));
        repeatTitle = (TextView) repeatLayout.findViewById(R.id.title_text);
        repeatLine = findViewById(R.id.repeat_line);

        deleteLayout = findViewById(R.id.delete_layout);
        TextView deleteText = (TextView) findViewById(R.id.tv_delete);
                deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onDeleteClicked();
            }
        });

        completeLayout = findViewById(R.id.v_complete);
        completeIcon = (ImageView) completeLayout.findViewById(R.id.icon_image);
        View completeArrow = completeLayout.findViewById(R.id.arrow);
        completeArrow.setVisibility(View.GONE);
        TextView completeText = (TextView) completeLayout.findViewById(R.id.title_text);
        completeText.setSingleLine(true);
        // Fixed label for the complete row; its icon is set later by showCompletedStatus or
        // showCountdownStatus.
        completeText.setText("标记完成");
        completeText.setTextColor(SkinManager.getInstance().getSkinColor("text_color", R.color.text_color));
        completeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onCompleteClicked();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of onCreate.
        unregisterReceiver(receiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the left title button; returning true consumes the key, so the default back
        // handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fromWidget) {
                Intent intent = new Intent(SchedulePreviewActivity.this, MainTab.class);
                startActivity(intent);
                overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }

            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Shows the complete row with the countdown icon; showCompletedStatus shows the same row with
     * the other drawable.
     */
    @Override
    public void showCountdownStatus() {
        completeLayout.setVisibility(View.VISIBLE);
        completeIcon.setBackground(SkinManager.getInstance().getSkinDrawable("schedule_countdown_status",
                        R.drawable.schedule_countdown_status));
    }

    /**
     * The only place presenter is assigned; the click listeners, dialogs and receiver all
     * dereference it.
     */
    @Override
    public void setPresenter(SchedulePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Expects a non-null list. An empty list hides the alarm row, its divider and the description
     * block. Otherwise the block is cleared first, so repeated calls never duplicate rows, and one
     * inflated row per item is added in list order.
     */
    @Override
    public void showAlarms(List<AlarmDescItem> alarms) {
        if (alarms.size() <= 0) {
            alarmsLayout.setVisibility(View.GONE);
            alarmLine.setVisibility(View.GONE);
            alarmDescLayout.setVisibility(View.GONE);
        } else {
            alarmsLayout.setVisibility(View.VISIBLE);
            alarmLine.setVisibility(View.VISIBLE);
            alarmDescLayout.setVisibility(View.VISIBLE);

            alarmDescLayout.removeAllViews();

            for (int i = 0; i < alarms.size(); i++) {
                AlarmDescItem item = alarms.get(i);

                View view = layoutInflater.inflate(R.layout.schedule_alarm_desc_item_layout, null);

                TextView startDateText = (TextView) view.findViewById(R.id.left_text);
                startDateText.setText(item.getLeftText());

                TextView timeText = (TextView) view.findViewById(R.id.right_text);
                timeText.setText(item.getRightText());

                alarmDescLayout.addView(view);
            }
        }
    }

    /**
     * Keeps the chosen index in selectedRepeatIndex, seeded with the passed index, and reports it
     * to onRepeatChosen only when OK is pressed; cancel reports nothing.
     */
    @Override
    public void showRepeatChoices(final String[] repeatStrings, int selectedRepeatIndex) {

        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
        this.selectedRepeatIndex = selectedRepeatIndex;
        builder.setTitle("此日程为重复日程");
        builder.setSingleChoiceItems(repeatStrings, selectedRepeatIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SchedulePreviewActivity.this.selectedRepeatIndex = which;
            }
        });

        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                presenter.onRepeatChosen(SchedulePreviewActivity.this.selectedRepeatIndex);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Counterpart of hideTypeRow: shows both the row and its divider line.
     */
    @Override
    public void showTypeRow(String typeText) {
        typeLayout.setVisibility(View.VISIBLE);
        typeLine.setVisibility(View.VISIBLE);
        typeTitle.setText(typeText);
    }
}
