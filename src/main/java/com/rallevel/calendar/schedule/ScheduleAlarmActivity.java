/*
 * Lets the user pick reminder offsets for a schedule from a grid of preset, "no alarm" and custom
 * cells, then returns the chosen list to the caller. The intent's "alarms" list seeds
 * selectedAlarms, which the grid adapter, the custom-time dialog, the description rows and the
 * result all read or change. Each grid tap edits that list, then sorts it, rebuilds the adapter's
 * items and redraws the description rows. Left text and the back key cancel, after a confirmation
 * once something was edited. Right text stays disabled until the first change, then returns the
 * list with RESULT_OK.
 */
package com.rallevel.calendar.schedule;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.rallevel.calendar.R;
import com.rallevel.calendar.ScheduleAlertSetup;
import com.rallevel.calendar.alarm2.AlarmHelper;
import com.rallevel.calendar.alarm2.AlarmScheduler;
import com.rallevel.calendar.alarm2.TimeFormatter;
import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.scheduledata.entities.Schedule;
import com.rallevel.calendar.settings.AlarmPrefs;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.settings.GuidePreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.utils.DisplayHelper;
import com.rallevel.calendar.view.CustomDialog;
import com.rallevel.calendar.view.GroupGridView;
import com.rallevel.calendar.view.ReminderTimeDialog;
import com.rallevel.calendar.weather.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The screen shows either all-day or timed presets, and either a group or a normal list, chosen by
 * flags read from the launching intent.
 */
public class ScheduleAlarmActivity extends BaseSkinActivity{

    TextView leftText;
    TextView rightText;
    GroupGridView gridView;
    /**
     * Sorts the selected list and gives each value the label used in the description rows.
     */
    AlarmHelper alarmHelper;
    String title;
    String alarmHint;
    /**
     * Decides which preset set the adapter builds and whether the all-day hint line is shown.
     */
    boolean isAllDay;
    /**
     * Set once by markChanged and never cleared; it controls whether cancelling asks for
     * confirmation.
     */
    boolean edited = false;
    Schedule schedule;
    /**
     * The shared working selection: the only state the grid items are derived from, and the list
     * returned as the "alarms" extra on save.
     */
    ArrayList<Integer> selectedAlarms = new ArrayList<>();
    /**
     * Group mode drops the custom-time cell from both preset sets.
     */
    boolean isGroup = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_select_grid_layout);
        CalendarPreferences preferences = new CalendarPreferences(this);
        // The status bar takes the skin's title background colour; the last argument is true only
        // when the theme type is 0.
        if (preferences.getThemeType() == 0) {
            AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), true);
        }else {
            AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), false);
        }
        Bundle bundle = this.getIntent().getExtras();
        alarmHelper = new AlarmHelper();
        // With no extras at all, the selection stays empty, isAllDay and isGroup stay false and
        // schedule stays null.
        if(bundle != null){
            // Without an "alarms" extra, onCreate returns here, before the guide dialog is shown
            // and before initViews sets up any view.
            if(!bundle.containsKey("alarms"))
                return;
            selectedAlarms.addAll(bundle.getIntegerArrayList("alarms"));
            isAllDay = bundle.getBoolean("allday");
            schedule = bundle.getParcelable("schedule");
            if(bundle.containsKey("title")) {
                title = bundle.getString("title");
            }
            if(bundle.containsKey("alarm_hint")){
                alarmHint = bundle.getString("alarm_hint");
            }
            if(bundle.containsKey("is_group")){
                isGroup = bundle.getBoolean("is_group");
            }
        }
        final GuidePreferences guidePreferences = new GuidePreferences(this);
        // The notification guide is shown on every start until its positive button disables it.
        if(guidePreferences.isGuideEnabled("alarm_white_list")) {
            CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
            builder.setTitle("为了保证您能够收到日程提醒，请务必保证以下几点:");
            builder.setTitleColor(SkinManager.getInstance().getSkinColor("text_color", R.color.text_color));
            builder.setTitleSize(18);
            builder.setTitleLineSpacing(1.3f);
            builder.setMessageColor(SkinManager.getInstance().getSkinColor( "des_color", R.color.des_color));
            builder.setMessageSize(15);
            builder.setMessageLineSpacing(1.4f);
            builder.setMessage("1.请为“日历”开启系统通知。\n" +
                    "2.请把“日历”加入360手机助手等各类手机助手的白名单内。\n" +
                    "这样才能保证您顺利收到提醒。");
            builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    guidePreferences.disableGuide("alarm_white_list");
                }
            });
            CustomDialog alertDialog = builder.create();
            alertDialog.show();
        }
        initViews();
    }

    private void initViews(){
        // The hint line is always visible; the intent's text replaces the layout's default text
        // only when it is non-empty.
        TextView tvAlarmHint = (TextView)findViewById(R.id.alarm_hint);
        tvAlarmHint.setVisibility(View.VISIBLE);
        if(!StringUtils.isEmpty(alarmHint)){
            tvAlarmHint.setText(alarmHint);
        }
        findViewById(R.id.summary_relative_layout).setVisibility(View.GONE);
        gridView = (GroupGridView) this.findViewById(R.id.gridview);
        // A transparent selector stops the grid from painting its own press highlight, so the
        // adapter's backgrounds alone show which cells are selected.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position,
                                    long id) {
                // Marked as edited before the branch below, so even opening the custom dialog and
                // then dismissing it enables saving.
                markChanged();
                final AlarmAdapter.AlarmItem item = (AlarmAdapter.AlarmItem)parent.getItemAtPosition(position);
                // Tapping a selected cell removes that cell's values. For the selected "no alarm"
                // cell the value list is empty, so nothing changes and no alarm stays the state.
                if(item.selected){
                    selectedAlarms.removeAll(item.values);
                }
                else{
                    switch(item.code){
                        case -1:
                            // Choosing "no alarm" empties the list; on rebuild that cell becomes
                            // the only selected one.
                            selectedAlarms.clear();
                            break;
                        case -2:
                            // The dialog starts at the first custom value already selected, or 0
                            // when none exists. For example, with selection [10, 45] and timed
                            // presets, the custom cell's values are [45], so it opens at 45.
                            int defaultX = 0;
                            if(item.values.size() > 0){
                                defaultX = item.values.get(0);
                            }
                            ReminderTimeDialog dialog = new ReminderTimeDialog(ScheduleAlarmActivity.this, defaultX, schedule);
                            // The dialog result arrives later, so this listener repeats the sort,
                            // rebuild and redraw that the code after the switch ran before any
                            // time was picked.
                            dialog.setListener(new ReminderTimeDialog.OnTimeSelectedListener() {
                                @Override
                                public void onSelected(int time) {
                                    if(!selectedAlarms.contains(time)){
                                        selectedAlarms.add(time);
                                    }
                                    alarmHelper.sortAlarms(selectedAlarms);
                                    ((AlarmAdapter)parent.getAdapter()).notifyDataSetChanged();
                                    refreshAlarmDesc();
                                }
                            });
                            dialog.show();
                            break;
                        case -3:
                            // Adds the cell's preset values while skipping values already present,
                            // so the list holds no duplicates.
                            for(int x : item.values){
                                if(!selectedAlarms.contains(x)){
                                    selectedAlarms.add(x);
                                }
                            }
                            break;
                    }
                }
                // The rebuild inside notifyDataSetChanged derives each cell's selected flag from
                // the updated list; refreshAlarmDesc then redraws the time rows.
                alarmHelper.sortAlarms(selectedAlarms);
                ((AlarmAdapter)parent.getAdapter()).notifyDataSetChanged();
                refreshAlarmDesc();
            }
        });
        gridView.setAdapter(new AlarmAdapter(this));
        TextView centerText = (TextView)findViewById(R.id.center_text);
        if(StringUtils.isEmpty(title)) {
            centerText.setText(R.string.schedule_activity_alarm);
        }
        else{
            centerText.setText(title);
        }
        leftText = (TextView)findViewById(R.id.left_text);
        leftText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirmation appears only after a change; either exit path reports
                // RESULT_CANCELED and sends no alarms back.
                if(edited){
                    CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(ScheduleAlarmActivity.this);
                    builder.setTitleRes(R.string.edit_des_cancellation);
                    builder.setMessage("本次编辑的内容将不保存");
                    builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            setResult(RESULT_CANCELED);
                            ScheduleAlarmActivity.this.finish();
                        }
                    });
                    // The negative button has an empty handler, so the dialog just closes and the
                    // user stays on the screen.
                    builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create().show();
                }
                else{
                    setResult(RESULT_CANCELED);
                    ScheduleAlarmActivity.this.finish();
                }
            }
        });
        rightText = (TextView)findViewById(R.id.right_text);
        // Save starts disabled with the "not editable" colour; markChanged switches both on the
        // first edit.
        rightText.setEnabled(false);
        rightText.setTextColor(SkinManager.getInstance().getSkinColor("title_no_edit_text_color", R.color.title_no_edit_text_color));
        rightText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The current sorted selection goes back under the same "alarms" key that was read
                // on start.
                intent.putIntegerArrayListExtra("alarms", selectedAlarms);
                setResult(RESULT_OK, intent);
                ScheduleAlarmActivity.this.finish();
            }
        });
        AlarmPrefs prefs = new AlarmPrefs(this);
        final TextView hintView = (TextView) findViewById(R.id.hint);
        // Only all-day schedules show the default reminder time and a link to change it.
        if (isAllDay){
            hintView.setVisibility(View.VISIBLE);
            // getDefaultTime is split into hours and minutes. For example, 30600 gives 30600 /
            // 3600 = 8 and (30600 % 3600) / 60 = 30, each passed through
            // TimeFormatter.formatTwoDigits. The text ends with a two-character link word.
            SpannableString spannableString = new SpannableString("全天提醒时间为："+ TimeFormatter.formatTwoDigits(prefs.getDefaultTime() / 3600)+":" + TimeFormatter.formatTwoDigits((prefs.getDefaultTime() % 3600) / 60) + "   " + "更改");
            // Colours only the last two characters, the trailing link word, in the skin's main
            // colour.
            spannableString.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getSkinColor("main_color", R.color.main_color)), spannableString.length() - 2, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            hintView.setText(spannableString);
            hintView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request code 1 is the one onActivityResult checks to mark the screen as
                    // edited.
                    startActivityForResult(new Intent(ScheduleAlarmActivity.this, ScheduleAlertSetup.class),1 );
                    StatService.onEvent(ScheduleAlarmActivity.this, "点全天提醒设置", "点全天提醒设置");
                }
            });
        }
        else {
            hintView.setVisibility(View.GONE);
        }
        refreshAlarmDesc();
    }
    /**
     * Rebuilds one row per selected alarm, each showing the helper's label and the absolute time
     * AlarmScheduler computes for this schedule and offset. It is called after every selection
     * change and on every resume.
     */
    private void refreshAlarmDesc(){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout alarmDescLayout = (LinearLayout)findViewById(R.id.alarm_desc_layout);
        // Sorted here too, so the rows follow the helper's order whichever path changed the list.
        alarmHelper.sortAlarms(selectedAlarms);
        if(selectedAlarms.size() > 0){
            alarmDescLayout.setVisibility(View.VISIBLE);
            // Old rows are removed before new ones are added, or each refresh would append
            // duplicates.
            alarmDescLayout.removeAllViews();
            for(int i=0;i<selectedAlarms.size();i++){
                int x = selectedAlarms.get(i);
                String label = alarmHelper.getAlarmText(x);
                View item = inflater.inflate(R.layout.schedule_alarm_desc_item_layout, null);
                TextView leftText = (TextView)item.findViewById(R.id.left_text);
                leftText.setText(label + ":");
                TextView rightText = (TextView)item.findViewById(R.id.right_text);
                // The time is formatted with the pattern above, using SimpleDateFormat's default
                // locale and time zone.
                rightText.setText(format.format(AlarmScheduler.getAlarmTime(this, schedule, x)));
                alarmDescLayout.addView(item);
            }
        }
        else{
            // An empty selection hides the whole block instead of showing an empty list.
            alarmDescLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Only the first call changes anything; later calls are no-ops, so it can be called on every
     * tap.
     */
    private void markChanged(){
        if(!edited){
            edited = true;
            rightText.setEnabled(true);
            rightText.setTextColor(SkinManager.getInstance().getSkinColor("title_text_color", R.color.title_text_color));
        }
    }

    /**
     * Index-aligned arrays describe the cells: labels[i], values[i] and codes[i] belong to the
     * same cell, so each label resource must have exactly as many entries as the matching values
     * and codes.
     */
    public class AlarmAdapter extends BaseAdapter{
        private String[] labels;
        /**
         * Preset values; -1 marks the "no alarm" cell and -2 the custom cell. getItemValues
         * switches on these values, not on codes.
         */
        private List<Integer> values;
        // item kind: -1 no alarm, -2 custom time, -3 preset time
        private int[] codes;
        /**
         * Derived items are recreated from selectedAlarms on every rebuild, never edited in place.
         */
        private List<AlarmItem> items = new ArrayList<>();
        private LayoutInflater inflater;
        public AlarmAdapter(Context context){
            inflater = LayoutInflater.from(context);
            float density = context.getResources().getDisplayMetrics().density;
            // Four configurations: all-day or timed, each with or without the trailing custom
            // cell; group mode leaves that cell out.
            if(isAllDay) {
                if(isGroup) {
                    labels = context.getResources().getStringArray(R.array.group_alarm_allday_times);
                    values = Arrays.asList(new Integer[]{-1, 0, 1440, 4320});
                    codes = new int[]{-1, -3, -3, -3};
                }
                else {
                    labels = context.getResources().getStringArray(R.array.alarm_allday_times);
                    values = Arrays.asList(new Integer[]{-1, 0, 1440, 4320, -2});
                    codes = new int[]{-1, -3, -3, -3, -2};
                }
            }
            else{
                if(isGroup){
                    labels = context.getResources().getStringArray(R.array.group_alarm_times);
                    values = Arrays.asList(new Integer[]{-1, 0, 5, 10, 30, 60, 1440, 4320});
                    codes = new int[]{-1, -3, -3, -3, -3, -3, -3, -3};
                }
                else {
                    labels = context.getResources().getStringArray(R.array.alarm_times);
                    values = Arrays.asList(new Integer[]{-1, 0, 5, 10, 30, 60, 1440, 4320, -2});
                    codes = new int[]{-1, -3, -3, -3, -3, -3, -3, -3, -2};
                }
            }
            rebuildItems();
        }
        /**
         * Called from the constructor and before every data-set notification, so the selected
         * flags always reflect the current selectedAlarms.
         */
        private void rebuildItems(){
            items.clear();
            for(int i=0;i<labels.length;i++){
                AlarmItem item = new AlarmItem();
                item.title = buildItemTitle(i);
                item.code = codes[i];
                item.values = getItemValues(i);
                if(item.code == -1) {
                    // "No alarm" is selected exactly when the list is empty; the other cells are
                    // selected when any of their values is in the list.
                    item.selected = selectedAlarms.size() == 0;
                }
                else{
                    item.selected = containsAnySelected(item.values);
                }
                items.add(item);
            }
        }
        /**
         * Index 0 and 1 labels show whole at 15 dp. Most other indexes split the label after its
         * first one or two characters, putting that head on its own line at 32 dp and the rest at
         * 10 dp. Index 4 of the all-day set shows whole at 15 dp. Any other index, such as 8,
         * stays plain.
         */
        private SpannableString buildItemTitle(int index){
            SpannableString buildString = new SpannableString(labels[index]);
            switch (index) {
                case 0:
                    buildString = new SpannableString(labels[index]);
                    buildString.setSpan(new AbsoluteSizeSpan(15, true),0, buildString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    break;
                case 1:
                    buildString = new SpannableString(labels[index]);
                    buildString.setSpan(new AbsoluteSizeSpan(15, true),0, buildString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    break;
                case 2:
                    if(isAllDay) {
                        // Needs a label of at least one character, or substring throws.
                        buildString = new SpannableString(labels[index].substring(0, 1) + "\n" + labels[index].substring(1));
                        buildString.setSpan(new AbsoluteSizeSpan(32, true),0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        buildString.setSpan(new AbsoluteSizeSpan(10, true),1, buildString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    else{
                        buildString = new SpannableString(labels[index].substring(0, 1) + "\n" + labels[index].substring(1));
                        buildString.setSpan(new AbsoluteSizeSpan(32, true),0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        buildString.setSpan(new AbsoluteSizeSpan(10, true),1, buildString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    break;
                case 3:
                       if(isAllDay) {
                        buildString = new SpannableString(labels[index].substring(0, 1) + "\n" + labels[index].substring(1));
                        buildString.setSpan(new AbsoluteSizeSpan(32, true),0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        buildString.setSpan(new AbsoluteSizeSpan(10, true),1, buildString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    else{
                        // For timed schedules, indexes 3 and 4 split after two characters instead
                        // of one, so these labels need at least two characters.
                        buildString = new SpannableString(labels[index].substring(0, 2) + "\n" + labels[index].substring(2));
                        buildString.setSpan(new AbsoluteSizeSpan(32, true),0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        buildString.setSpan(new AbsoluteSizeSpan(10, true),2, buildString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    break;
                case 4:
                    if(isAllDay){
                        buildString = new SpannableString(labels[index]);
                        buildString.setSpan(new AbsoluteSizeSpan(15, true),0, buildString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    else{
                        buildString = new SpannableString(labels[index].substring(0, 2) + "\n" + labels[index].substring(2));
                        buildString.setSpan(new AbsoluteSizeSpan(32, true),0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        buildString.setSpan(new AbsoluteSizeSpan(10, true),2, buildString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    break;
                case 5:
                    buildString = new SpannableString(labels[index].substring(0, 1) + "\n" + labels[index].substring(1));
                    buildString.setSpan(new AbsoluteSizeSpan(32, true),0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    buildString.setSpan(new AbsoluteSizeSpan(10, true),1, buildString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    break;
                case 6:
                    buildString = new SpannableString(labels[index].substring(0, 1) + "\n" + labels[index].substring(1));
                    buildString.setSpan(new AbsoluteSizeSpan(32, true),0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    buildString.setSpan(new AbsoluteSizeSpan(10, true),1, buildString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    break;
                case 7:
                    buildString = new SpannableString(labels[index].substring(0, 1) + "\n" + labels[index].substring(1));
                    buildString.setSpan(new AbsoluteSizeSpan(32, true),0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    buildString.setSpan(new AbsoluteSizeSpan(10, true),1, buildString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    break;
            }
            return buildString;
        }
        /**
         * Builds the values a cell stands for: none for "no alarm", its single preset for a preset
         * cell, and for the custom cell every selected value that is not a preset. For example,
         * selection [10, 45] gives the custom cell [45] and the 10 cell [10].
         */
        private ArrayList<Integer> getItemValues(int index){
            ArrayList<Integer> itemValues =new ArrayList<>();
            switch (values.get(index)){
                case -1:
                    break;
                case -2:
                    for (int value:selectedAlarms){
                        if(!values.contains(value)){
                            itemValues.add(value);
                        }
                    }
                    break;
                default:
                    itemValues.add(values.get(index));
                    break;
            }
            return itemValues;
        }
        /**
         * Returns false for an empty list, which is what keeps a custom cell with no custom times
         * unselected.
         */
        private boolean containsAnySelected(ArrayList<Integer> itemValues){
            for(int x : itemValues){
                if(selectedAlarms.contains(x)){
                    return true;
                }
            }
            return false;
        }

        @Override
        public AlarmItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            // Uses the label count, so items, values and codes must all match this length or the
            // grid reads past them.
            return labels.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.schedule_select_grid_item, null);
                holder.nameText = (TextView)convertView.findViewById(R.id.name_text);
                ImageView selectionImage = (ImageView)convertView.findViewById(R.id.selection_image);
                holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.item_layout);
                // Makes square cells, four per row. With a 1080 px screen and density 3: 1080 - 3
                // * 46 = 942, then 942 / 4 = 235 px per side.
                int width = (int)(DisplayHelper.getInstance(ScheduleAlarmActivity.this).getScreenWidth()-DisplayHelper.getInstance(ScheduleAlarmActivity.this).getDensity()*(17*2+6*2))/4;
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(width,  width);
                convertView.setLayoutParams(layoutParams);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            final AlarmItem item = this.getItem(position);
            holder.nameText.setText(item.title);
            // Selected cells use the skin's button text colour on the main rounded shape; the
            // others use the normal text colour and item shape.
            if(item.selected){
                holder.nameText.setTextColor(SkinManager.getInstance().getSkinColor("bt_text_color", R.color.bt_text_color));
                holder.itemLayout.setBackground(SkinManager.getInstance().getSkinDrawable("main_shape_corner", R.drawable.main_shape_corner));
            }
            else {
                holder.nameText.setTextColor(SkinManager.getInstance().getSkinColor("text_color", R.color.text_color));
                holder.itemLayout.setBackground(SkinManager.getInstance().getSkinDrawable("item_bg_shape_corner", R.drawable.item_bg_shape_corner));
            }
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            // The rebuild must come before super so the grid's redraw reads fresh items and
            // selected flags.
            rebuildItems();
            super.notifyDataSetChanged();
        }

        class AlarmItem {
            SpannableString title;
            ArrayList<Integer> values;
            boolean selected;
            int code;
        }

        class ViewHolder {
            TextView nameText;
            RelativeLayout itemLayout;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful return from the all-day time setup counts as an edit; onResume shows
        // the new time.
        if(1==requestCode){
            if(RESULT_OK == resultCode){
                markChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back goes through the same cancel path as the left text, including the confirmation,
            // and returns true so the default finish does not also run.
            case KeyEvent.KEYCODE_BACK: {
                leftText.performClick();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the all-day hint after returning from the time setup, so a changed default time
        // is shown. The click listener stays the one set in initViews.
        AlarmPrefs prefs = new AlarmPrefs(this);
        TextView hintView = (TextView) findViewById(R.id.hint);
        if (isAllDay){
            hintView.setVisibility(View.VISIBLE);
            SpannableString spannableString = new SpannableString("全天提醒时间为："+ TimeFormatter.formatTwoDigits(prefs.getDefaultTime() / 3600)+":" + TimeFormatter.formatTwoDigits((prefs.getDefaultTime() % 3600) / 60) + "   " + "更改");
            spannableString.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getSkinColor( "main_color", R.color.main_color)), spannableString.length() - 2, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            hintView.setText(spannableString);
        }
        else {
            hintView.setVisibility(View.GONE);
        }
        // Recomputes the listed reminder times on each resume, for example after the all-day
        // default time was changed on the setup screen.
        refreshAlarmDesc();
    }
}
