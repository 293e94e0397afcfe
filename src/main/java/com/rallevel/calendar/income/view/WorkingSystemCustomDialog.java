/*
 * Shows a bottom popup where the user picks working days either as weekdays (week mode) or as days
 * of the month (month mode), and reports the choice through DialogCallback. The constructor
 * inflates and binds the layout, reads the incoming selectedDays string into weekdaySelected or
 * into the day grid, then sets the mode tabs and weekday backgrounds. onClick toggles this state
 * and, on OK, turns the active mode's selection into a comma-terminated string. The confirmed flag
 * lets the dismiss listener tell an OK dismissal apart from any other, so onCancel fires only for
 * the latter. show5 must be called after construction to display the popup.
 */
package com.rallevel.calendar.income.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallevel.calendar.R;
import com.rallevel.calendar.income.DayAdapter;
import com.rallevel.calendar.income.DayItem;
import com.rallevel.calendar.income.HorizontalPageLayoutManager;
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WorkingSystemCustomDialog {

    /**
     * Weekday labels, Monday first; index i matches weekdaySelected[i] and the mon to sun views.
     * They are used both to parse and to build the week-mode string, so index 2 yields "周" +
     * weekdayNames[2] + ",".
     */
    public static String[] weekdayNames = new String[] {
            "一", "二", "三", "四", "五", "六", "日"
    };

    View rootView;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.week_title)
    TextView weekTitle;
    @BindView(R.id.month_title)
    TextView monthTitle;
    @BindView(R.id.week_layout)
    RelativeLayout weekLayout;
    @BindView(R.id.month_layout)
    RelativeLayout monthLayout;
    @BindView(R.id.mon_text)
    TextView monText;
    @BindView(R.id.tues_text)
    TextView tuesText;
    @BindView(R.id.wed_text)
    TextView wedText;
    @BindView(R.id.thur_text)
    TextView thurText;
    @BindView(R.id.fri_text)
    TextView friText;
    @BindView(R.id.sat_text)
    TextView satText;
    @BindView(R.id.sun_text)
    TextView sunText;

    private Context context;
    DialogCallback callback;
    private PopupWindow popupWindow;

    List<DayItem> days = new ArrayList<>();
    DayAdapter adapter;

    /**
     * Selection text, both incoming and outgoing. The week form is the 周 marker plus a label plus
     * a comma for each day; the month form is day numbers each followed by a comma, e.g. "3,15,".
     * An empty string means nothing is preselected.
     */
    String selectedDays = "";

    // month or week mode
    boolean weekMode = true;

    /**
     * One flag per weekday, Monday at index 0; read only when saving in week mode.
     */
    boolean[] weekdaySelected = new boolean[7];

    /**
     * Set to true only just before a successful OK dismissal, so that the dismiss listener skips
     * onCancel.
     */
    boolean confirmed = false;

    /**
     * Does all setup synchronously. The context must be an Activity, because show5 casts it.
     */
    public WorkingSystemCustomDialog(Context c, String selectedDays, DialogCallback callback){
        this.context = c;
        this.selectedDays = selectedDays;
        this.callback = callback;
        initView();
    }

    private void initView() {

        LayoutInflater mInflater = LayoutInflater.from(context);
        rootView = mInflater.inflate(R.layout.income_working_custom_dialog_layout, null);
        ButterKnife.bind(this, rootView);

        popupWindow = new PopupWindow(rootView,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // A touch released above the top of pop_layout (the area over the visible panel) dismisses
        // the popup. Returning true consumes every touch that reaches the root view.
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int height = rootView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        popupWindow.dismiss();
                    }
                }
                return true;
            }
        });

        confirmed = false;
        // Week-mode strings are recognised by the 周 marker, and each weekday flag is set when its
        // label appears anywhere in the string. Month-mode strings are handled in populateDays,
        // which runs next.
        if(!StringUtils.isEmpty(selectedDays)){
            if(selectedDays.contains("周")){
                weekMode = true;

                for(int i=0; i<7; i++){
                    if(selectedDays.contains(weekdayNames[i])){
                        weekdaySelected[i] = true;
                    }else{
                        weekdaySelected[i] = false;
                    }
                }
            }
        }

        // Order matters: populateDays may set weekMode to false for a month string, so
        // updateModeTabs has to run after it.
        populateDays();
        updateModeTabs();
        updateWeekdayButtons();

        // Any dismissal not preceded by a successful OK, such as an outside tap or the cancel
        // button, reports onCancel.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                if(callback != null && !confirmed){
                    callback.onCancel();
                }
            }
        });

    }

    /**
     * Builds the grid: blank leading cells that shift the 1st of the current month under its
     * weekday column, then 31 numbered cells whatever the month's length, each marked as selected
     * or as today.
     */
    private void populateDays() {

        Calendar cal = Calendar.getInstance();
        int currentDay = cal.get(Calendar.DAY_OF_MONTH);

        cal.set(Calendar.DAY_OF_MONTH, 1); // 1st of month
        int dow = cal.get(Calendar.DAY_OF_WEEK);

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. A month starting on Wednesday (4)
        // therefore gets 3 blanks, and one starting on Sunday gets none.
        int weekdays = dow - 1;

        // empty cells before the first day of the month
        if(weekdays > 0){
            for(int i=0; i<weekdays; i++){

                int spacer = weekdays - i;
                if(spacer == 0){
                    break;
                }


                DayItem item = new DayItem();
                item.text = "";
                item.selected = false;
                days.add(item);
            }
        }


        // A non-empty string without the 周 marker is treated as month mode. A leading comma is
        // prepended so that every day, including the first, sits between commas for matching. This
        // changes selectedDays, which the OK handler rebuilds from scratch.
        if(!StringUtils.isEmpty(selectedDays)){
            if(!selectedDays.contains("周")){
                selectedDays= "," + selectedDays;
                weekMode = false;
            }
        }


        for (int i=0; i<31; i++) {
            final DayItem day = new DayItem();
            day.text = String.valueOf(i + 1); // day of month
            // Searching for ",1," instead of "1" keeps day 1 from matching inside "11" or "21";
            // for example ",3,15," contains ",15," but not ",5,".
            String search = "," + day.text + ",";
            if(!StringUtils.isEmpty(selectedDays)){
                if(selectedDays.contains(search)){
                    day.selected = true;
                }else{
                    day.selected = false;
                }
            }else{
                day.selected = false;
            }

            // Flags today's cell; i is zero-based, so the 12th is i = 11.
            if(currentDay - 1 == i){
                day.today = true;
            }else{
                day.today = false;
            }
            days.add(day);
        }

        // The page count rounds up. For example, 3 blanks plus 31 days is 34 items, which is 4
        // full rows of 7 plus one partial, so 5 pages.
        int pages = days.size() / 7;
        if(days.size() % 7 != 0){
            pages +=1;
        }
        adapter = new DayAdapter(context, days);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(adapter);
        // 横向翻页效果
        HorizontalPageLayoutManager horizontalPageLayoutManager =
                new HorizontalPageLayoutManager(pages, 7);
        mRecyclerView.setLayoutManager(horizontalPageLayoutManager);
        mRecyclerView.setHorizontalScrollBarEnabled(true);

        //设置点击事件
        adapter.setOnItemClickListener(new DayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                    // Positions index straight into days, because the adapter was built on the
                    // same list; the tapped cell's flag is flipped and the whole list is redrawn.
                    DayItem item = days.get(position);

                    boolean oldSelected = item.selected;

                    item.selected = !oldSelected;
                    adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Shows only the active mode's panel and highlights its title; each branch also clears the
     * other title's background.
     */
    private void updateModeTabs(){

        if(weekMode){
            weekLayout.setVisibility(View.VISIBLE);
            monthLayout.setVisibility(View.GONE);
            weekTitle.setBackgroundResource(R.drawable.income_title_selected);
            monthTitle.setBackground(null);
        } else{
            weekLayout.setVisibility(View.GONE);
            monthLayout.setVisibility(View.VISIBLE);
            weekTitle.setBackground(null);
            monthTitle.setBackgroundResource(R.drawable.income_title_selected);
        }

    }

    /**
     * Gives each weekday view the background that matches its flag; called at init and after every
     * toggle.
     */
    private void updateWeekdayButtons(){
        if(weekdaySelected[0]){
            monText.setBackgroundResource(R.drawable.income_dialog_item_bg_selected);
        }else{
            monText.setBackgroundResource(R.drawable.income_dialog_item_bg);
        }

        if(weekdaySelected[1]){
            tuesText.setBackgroundResource(R.drawable.income_dialog_item_bg_selected);
        }else{
            tuesText.setBackgroundResource(R.drawable.income_dialog_item_bg);
        }

        if(weekdaySelected[2]){
            wedText.setBackgroundResource(R.drawable.income_dialog_item_bg_selected);
        }else{
            wedText.setBackgroundResource(R.drawable.income_dialog_item_bg);
        }

        if(weekdaySelected[3]){
            thurText.setBackgroundResource(R.drawable.income_dialog_item_bg_selected);
        }else{
            thurText.setBackgroundResource(R.drawable.income_dialog_item_bg);
        }

        if(weekdaySelected[4]){
            friText.setBackgroundResource(R.drawable.income_dialog_item_bg_selected);
        }else{
            friText.setBackgroundResource(R.drawable.income_dialog_item_bg);
        }

        if(weekdaySelected[5]){
            satText.setBackgroundResource(R.drawable.income_dialog_item_bg_selected);
        }else{
            satText.setBackgroundResource(R.drawable.income_dialog_item_bg);
        }

        if(weekdaySelected[6]){
            sunText.setBackgroundResource(R.drawable.income_dialog_item_bg_selected);
        }else{
            sunText.setBackgroundResource(R.drawable.income_dialog_item_bg);
        }
    }

    /**
     * Does nothing while the popup is already showing. It anchors at the bottom-left of the
     * activity's decor view and needs the context to be an Activity.
     */
    public void show5() {
        if (popupWindow != null && rootView != null && !popupWindow.isShowing()) {
            int[] location = new int[2];
            rootView.getLocationOnScreen(location);
            popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);
        }
    }

    /**
     * Switching tabs only changes which panel is shown. Selections in both modes are kept, and
     * only the active mode's selection is saved on OK.
     */
    @OnClick({R.id.week_title, R.id.month_title, R.id.mon_text, R.id.tues_text, R.id.wed_text,
            R.id.thur_text, R.id.fri_text, R.id.sat_text, R.id.sun_text, R.id.cancel_bt,
            R.id.ok_bt})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.week_title:
                weekMode = true;
                updateModeTabs();
                break;
            case R.id.month_title:
                weekMode = false;
                updateModeTabs();
                break;
            case R.id.mon_text:
                weekdaySelected[0] = !weekdaySelected[0];
                updateWeekdayButtons();
                break;
            case R.id.tues_text:
                weekdaySelected[1] = !weekdaySelected[1];
                updateWeekdayButtons();
                break;
            case R.id.wed_text:
                weekdaySelected[2] = !weekdaySelected[2];
                updateWeekdayButtons();
                break;
            case R.id.thur_text:
                weekdaySelected[3] = !weekdaySelected[3];
                updateWeekdayButtons();
                break;
            case R.id.fri_text:
                weekdaySelected[4] = !weekdaySelected[4];
                updateWeekdayButtons();
                break;
            case R.id.sat_text:
                weekdaySelected[5] = !weekdaySelected[5];
                updateWeekdayButtons();
                break;
            case R.id.sun_text:
                weekdaySelected[6] = !weekdaySelected[6];
                updateWeekdayButtons();
                break;
            // Dismisses with confirmed still false, so the dismiss listener calls onCancel.
            case R.id.cancel_bt:
                popupWindow.dismiss();
                break;
            case R.id.ok_bt:
                // Rebuilds the result from scratch for the active mode. Week mode with Monday and
                // Wednesday gives "周" + "一,周" + "三,", and month mode joins the selected cell
                // texts, e.g. "1,15,".
                selectedDays = "";
                boolean hasSelectedDays = false;

                if(weekMode){
                    for(int i=0; i<7; i++){
                        if(weekdaySelected[i]){
                            hasSelectedDays = true;
                            selectedDays = selectedDays + "周" + weekdayNames[i] + ",";
                        }
                    }
                }else{

                    for(int i=0; i<days.size(); i++){
                        DayItem item = days.get(i);
                        if(item.selected){
                            hasSelectedDays = true;
                            selectedDays = selectedDays + item.text + ",";
                        }
                    }
                }

                // When nothing is chosen, a toast is shown, the popup stays open and no callback
                // fires.
                if(!hasSelectedDays){
                    Toast.makeText(context, "工作制度不能没有选择", Toast.LENGTH_LONG).show();
                    break;
                }

                // confirmed must be set before dismiss, because dismiss runs the dismiss listener,
                // which would otherwise call onCancel. onConfirm is then called after the
                // dismissal.
                confirmed = true;
                popupWindow.dismiss();

                if(callback != null){
                    callback.onConfirm(selectedDays);
                }


                break;
        }
    }

    /**
     * onConfirm receives the built string after a successful OK; onCancel is called when the popup
     * is dismissed in any other way.
     */
    public interface DialogCallback{
        void onConfirm(String selectedDays);
        void onCancel();
    }
}
