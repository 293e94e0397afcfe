/*
 * Lets the user edit and save the income settings. loadSettings copies every value from
 * IncomePrefs into fields and bound views. Each row click opens a dialog whose callback updates
 * only the field and its text. The save button validates the fields, writes all of them back and
 * finishes with RESULT_OK. Until then, edits exist only in this activity, so the back button drops
 * them. The time-picker callbacks check each picked time against the other stored times and reject
 * a bad one with a toast, leaving the old value in place.
 */
package com.rallevel.calendar.income;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallevel.calendar.R;
import com.rallevel.calendar.account.crypto.ToastUtils;
import com.rallevel.calendar.alarm2.TimeFormatter;
import com.rallevel.calendar.income.view.CurrencyDialog;
import com.rallevel.calendar.income.view.IncomeMonthlyPayDialog;
import com.rallevel.calendar.income.view.TimePickerDialog;
import com.rallevel.calendar.income.view.WorkingSystemDialog;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.weather.util.StringUtils;

public class IncomeSettingActivity extends AppCompatActivity {


    @BindView(R.id.nooning_switch)
    ImageView nooningSwitch;


    @BindView(R.id.monthly_pay_text)
    TextView monthlyPayText;
    @BindView(R.id.currency_text)
    TextView currencyText;
    @BindView(R.id.working_system_text)
    TextView workingSystemText;

    @BindView(R.id.work_start_time_text)
    TextView workStartTimeText;
    @BindView(R.id.work_end_time_text)
    TextView workEndTimeText;

    @BindView(R.id.nooning_start_time_layout)
    RelativeLayout nooningStartTimeLayout;
    @BindView(R.id.nooning_start_time_text)
    TextView nooningStartTimeText;

    @BindView(R.id.nooning_end_time_layout)
    RelativeLayout nooningEndTimeLayout;
    @BindView(R.id.nooning_end_time_text)
    TextView nooningEndTimeText;

    IncomePrefs prefs;

    /**
     * Working copies of the settings. loadSettings replaces these initial values in onCreate, and
     * only the save button writes them back.
     */
    boolean nooningEnabled = true;
    String monthlyPay = "";
    String currency = "";
    int workStartTime = 0;
    int workEndTime = 0;
    int nooningStartTime = 0;
    int nooningEndTime = 0;
    int workingType = 0;
    String workingCustomDay = "";

    @OnClick({R.id.nooning_switch,
            R.id.work_start_time_layout,R.id.work_end_time_layout,
            R.id.back_bt,R.id.monthly_pay_layout,R.id.currency_layout,R.id.working_system_layout,
            R.id.nooning_start_time_layout, R.id.nooning_end_time_layout,R.id.save_bt})
    public void onClick(View view) {
        // Every bound click arrives here, and the view id picks the row.
        switch (view.getId()) {
            case R.id.currency_layout:
                // The dialog starts on the current choice. Its callback changes only the field and
                // label; nothing is stored until save.
                CurrencyDialog amountDialog = new CurrencyDialog(this, currency, new CurrencyDialog.OnCurrencySelectedListener() {
                    @Override
                    public void onCurrencySelected(String currencyName) {
                        currency = currencyName;
                        currencyText.setText(currency + "(" + WorkdayUtils.currencySymbol(currency) + ")");
                    }
                });
                // 显示对话框
                amountDialog.show();
                break;
            case R.id.working_system_layout:
                // The callback returns both the type and the custom rest-day string, and the
                // summary is rebuilt from the pair the same way loadSettings builds it.
                WorkingSystemDialog dialog = new WorkingSystemDialog(this, workingType, workingCustomDay, new WorkingSystemDialog.ResultListener() {
                    @Override
                    public void onResult(int type, String customDn) {
                        workingType = type;
                        workingCustomDay = customDn;
                        workingSystemText.setText(WorkdayUtils.describeRestRule(workingType, workingCustomDay).replace(",", ", "));
                    }
                });
                dialog.show();

                break;
            case R.id.back_bt:
                // Leaves without saving or setting a result, so every edit since loadSettings is
                // lost.
                finish();
                break;
            case R.id.monthly_pay_layout:
                IncomeMonthlyPayDialog monthlyPayDialog =new IncomeMonthlyPayDialog(this, monthlyPay, new IncomeMonthlyPayDialog.OnAmountConfirmedListener() {
                    @Override
                    public void onAmountConfirmed(String amount) {
                        // An empty amount from the dialog is ignored and the previous pay is kept.
                        if(!StringUtils.isEmpty(amount)){
                            monthlyPay = amount;
                            monthlyPayText.setText(monthlyPay);
                        }
                    }
                });

                // 显示对话框
                monthlyPayDialog.show();
                break;

            case R.id.nooning_switch:
                // Toggling only flips the field and hides or shows the two break rows. The break
                // times are kept and are still saved either way.
                nooningEnabled = !nooningEnabled;
                if (nooningEnabled) {
                    nooningSwitch.setBackgroundResource(R.drawable.income_open_icon);
                    nooningStartTimeLayout.setVisibility(View.VISIBLE);
                    nooningEndTimeLayout.setVisibility(View.VISIBLE);
                } else {
                    nooningSwitch.setBackgroundResource(R.drawable.income_close_icon);
                    nooningStartTimeLayout.setVisibility(View.GONE);
                    nooningEndTimeLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.work_start_time_layout:
                // The picker opens at the current time split into hours and minutes: 36000 gives
                // hour 10, minute 0.
                TimePickerDialog timePickerDialog = new TimePickerDialog(this, "上班时间",workStartTime/3600,(workStartTime%3600)/60);
                timePickerDialog.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialog dialog) {
                        int hour = dialog.getHour();
                        int minute = dialog.getMinute();
                        // Converts back to seconds: 9:15 gives 9 * 3600 + 15 * 60 = 33300.
                        int time = hour * 60 * 60 + minute * 60;
                        // The comparisons are strict, so the start may equal the end or the lunch
                        // start. With work end 66600 (18:30), picking 19:00 (68400) is rejected
                        // and workStartTime stays unchanged.
                        if(time>workEndTime){
                            ToastUtils.show3(IncomeSettingActivity.this,"上班时间不能在下班时间后面");
                            return;
                        }
                        // The lunch-start check applies only while the break is on, so times
                        // picked while it is off can conflict with the break later.
                        if(nooningEnabled){
                            if(time>nooningStartTime){
                                ToastUtils.show3(IncomeSettingActivity.this,"上班时间不能在午休开始时间后面");
                                return;
                            }
                        }
                        workStartTime = time;
                        // The display reuses the picked hour and minute rather than reformatting
                        // the seconds value.
                        workStartTimeText.setText(TimeFormatter.formatTwoDigits(hour)+":"+TimeFormatter.formatTwoDigits(minute));

                    }
                });
                timePickerDialog.show();
                break;
            case R.id.work_end_time_layout:
                TimePickerDialog timePickerDialog2 = new TimePickerDialog(this, "下班时间",workEndTime/3600,(workEndTime%3600)/60);
                timePickerDialog2.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialog dialog) {

                        int hour = dialog.getHour();
                        int minute = dialog.getMinute();
                        int time = hour * 60 * 60 + minute * 60;
                        // Mirrors the start check. The end may not move before the start, nor,
                        // while the break is on, before the lunch end.
                        if(time<workStartTime){
                            ToastUtils.show3(IncomeSettingActivity.this,"下班时间不能在上班时间前面");
                            return;
                        }
                        if(nooningEnabled){
                            if(time<nooningEndTime){
                                ToastUtils.show3(IncomeSettingActivity.this,"下班时间不能在午休结束时间前面");
                                return;
                            }
                        }
                        workEndTime = time;
                        workEndTimeText.setText(TimeFormatter.formatTwoDigits(hour)+":"+TimeFormatter.formatTwoDigits(minute));
                    }
                });
                timePickerDialog2.show();
                break;
            case R.id.nooning_start_time_layout:
                TimePickerDialog timePickerDialog3 = new TimePickerDialog(this, "午休开始时间",nooningStartTime/3600,(nooningStartTime%3600)/60);
                timePickerDialog3.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialog dialog) {
                        int hour = dialog.getHour();
                        int minute = dialog.getMinute();
                        int time = hour * 60 * 60 + minute * 60;
                        // Unlike the work-time pickers, these checks ignore nooningEnabled. This
                        // row can only be tapped while visible, and loadSettings and the toggle
                        // show it only when the break is on.
                        if(time<workStartTime){
                            ToastUtils.show3(IncomeSettingActivity.this,"午休开始时间不能在工作开始时间前面");
                            return;
                        }
                        if(time>workEndTime){
                            ToastUtils.show3(IncomeSettingActivity.this,"午休开始时间不能在工作结束时间后面");
                            return;
                        }
                        if(time>nooningEndTime){
                            ToastUtils.show3(IncomeSettingActivity.this,"午休开始时间不能在午休结束时间后面");
                            return;
                        }

                        nooningStartTime = time;
                        nooningStartTimeText.setText(TimeFormatter.formatTwoDigits(hour)+":"+TimeFormatter.formatTwoDigits(minute));
                    }
                });
                timePickerDialog3.show();
                break;
            case R.id.nooning_end_time_layout:
                TimePickerDialog timePickerDialog4 = new TimePickerDialog(this, "午休结束时间",nooningEndTime/3600,(nooningEndTime%3600)/60);
                timePickerDialog4.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialog dialog) {
                        int hour = dialog.getHour();
                        int minute = dialog.getMinute();
                        int time = hour * 60 * 60 + minute * 60;
                        // Checks run against work end, then work start, then lunch start. The
                        // first failure shows its toast and returns without storing anything.
                        if(time>workEndTime){
                            ToastUtils.show3(IncomeSettingActivity.this,"午休结束时间不能在工作结束时间后面");
                            return;
                        }

                        if(time<workStartTime){
                            ToastUtils.show3(IncomeSettingActivity.this,"午休结束时间不能在工作开始时间前面");
                            return;
                        }

                        if(time<nooningStartTime){
                            ToastUtils.show3(IncomeSettingActivity.this,"午休结束时间不能在午休开始时间前面");
                            return;
                        }

                        nooningEndTime = time;
                        nooningEndTimeText.setText(TimeFormatter.formatTwoDigits(hour)+":"+TimeFormatter.formatTwoDigits(minute));
                    }
                });
                timePickerDialog4.show();
                break;
            case R.id.save_bt:
                // Refuses only an empty value or the exact string 0; the text is not parsed as a
                // number here.
                if(StringUtils.isEmpty(monthlyPay)||monthlyPay.equals("0")){
                    ToastUtils.show3(this, "请先输入月薪");
                    return;
                }


                // Re-checks the work span against the break before writing. Work times picked
                // while the break was off skipped these checks, so turning the break back on can
                // leave them out of order.
                if(nooningEnabled){
                    if(workStartTime>nooningStartTime){
                        ToastUtils.show3(this, "上班时间不能在午休开始时间后面");
                        return;
                    }

                    if(workEndTime<nooningEndTime){
                        ToastUtils.show3(this, "下班时间不能在午休结束时间前面");
                        return;
                    }
                }

                // Each setter applies its own edit. hasSettingData is set to true along with the
                // rest, so readers can tell that settings exist.
                prefs.setMonthlyPay(monthlyPay);
                prefs.setCurrencyName(currency);

                prefs.setWorkStartTime(workStartTime);
                prefs.setWorkEndTime(workEndTime);
                prefs.setNooningSwitch(nooningEnabled);
                prefs.setNooningStartTime(nooningStartTime);
                prefs.setNooningEndTime(nooningEndTime);
                prefs.setHasSettingData(true);
                prefs.setWorkingType(workingType);
                prefs.setWorkingCustomDay(workingCustomDay);

                // RESULT_OK is set only on this path and tells the launching screen that settings
                // were saved.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setStatusBarColorWithIcons(this, Color.TRANSPARENT,false);
        setContentView(R.layout.income_setting_layout);
        // Binding must follow setContentView because it looks up views in the inflated layout.
        // loadSettings must follow binding because it writes into those views.
        ButterKnife.bind(this);

        loadSettings();
    }



    private void loadSettings(){
        // prefs is created here and kept for the save button to write through.
        prefs = new IncomePrefs(this);

        monthlyPay =prefs.getMonthlyPay();
        monthlyPayText.setText(monthlyPay);

        workingType = prefs.getWorkingType();
        workingCustomDay = prefs.getWorkingCustomDay();
        workingSystemText.setText(WorkdayUtils.describeRestRule(workingType,workingCustomDay).replace(",", ", "));

        currency =prefs.getCurrencyName();

        currencyText.setText(currency+ "("+WorkdayUtils.currencySymbol(currency) + ")");

        workStartTime = prefs.getWorkStartTime();
        workEndTime = prefs.getWorkEndTime();
        nooningStartTime =prefs.getNooningStartTime();
        nooningEndTime = prefs.getNooningEndTime();

        // Each time is shown as HH:MM. For example 48600 gives 48600 / 3600 = 13 and (48600 %
        // 3600) / 60 = 30, so 13:30.
        workStartTimeText.setText(TimeFormatter.formatTwoDigits(workStartTime / 3600) + ":" + TimeFormatter.formatTwoDigits((workStartTime % 3600) / 60));
        workEndTimeText.setText(TimeFormatter.formatTwoDigits(workEndTime / 3600) + ":" + TimeFormatter.formatTwoDigits((workEndTime % 3600) / 60));
        nooningStartTimeText.setText(TimeFormatter.formatTwoDigits(nooningStartTime / 3600) + ":" + TimeFormatter.formatTwoDigits((nooningStartTime % 3600) / 60));
        nooningEndTimeText.setText(TimeFormatter.formatTwoDigits(nooningEndTime / 3600) + ":" + TimeFormatter.formatTwoDigits((nooningEndTime % 3600) / 60));


        // Sets the switch icon and the break-row visibility the same way as the toggle branch in
        // onClick, so the two must be changed together.
        nooningEnabled = prefs.isNooningEnabled();
        if (nooningEnabled) {
            nooningSwitch.setBackgroundResource(R.drawable.income_open_icon);
            nooningStartTimeLayout.setVisibility(View.VISIBLE);
            nooningEndTimeLayout.setVisibility(View.VISIBLE);
        } else {
            nooningSwitch.setBackgroundResource(R.drawable.income_close_icon);
            nooningStartTimeLayout.setVisibility(View.GONE);
            nooningEndTimeLayout.setVisibility(View.GONE);
        }
    }
}
