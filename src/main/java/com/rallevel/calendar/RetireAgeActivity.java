/*
 * Input screen for the retirement-age calculator. It collects a gender choice (0 for the nan item,
 * 1 for the nv item), a birth date and a retirement-age setting of 50 or not 50. The start button
 * passes these to RetireAgeResultActivity as the extras choseType, mDate and retireAge.
 * ButterKnife.bind has to follow setContentView so the annotated views exist. The onClick method
 * handles every bound click and updates the fields and labels that refreshInfo first fills in.
 */
package com.rallevel.calendar;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.view.RetireAgeDialog;
import com.rallevel.calendar.view.picker.LunarDatePickerDialog;
import com.rallevel.calendar.weather.util.DateTextUtils;

import java.util.Calendar;

public class RetireAgeActivity extends BaseSkinActivity {

    /**
     * 0 selects the nan item and 1 the nv item; this value is sent as choseType.
     */
    int gender = 0;
    /**
     * Starts at the current moment; only year, month and day are changed later, so the time of day
     * is kept.
     */
    Calendar birthDate = Calendar.getInstance();
    /**
     * Any value other than 50 is shown with the 55 label and treated as not-50 by the result
     * screen.
     */
    int retireAge = 50;
    CalendarPreferences themeManager;

    @BindView(R.id.retire_age_layout)
    LinearLayout retireAgeLayout;
    @BindView(R.id.nan_item_layout)
    RelativeLayout nanItemLayout;
    @BindView(R.id.nv_item_layout)
    RelativeLayout nvItemLayout;
    @BindView(R.id.date_text)
    TextView dateText;
    @BindView(R.id.age_text)
    TextView ageText;
    @BindView(R.id.nan_icon)
    ImageView nanIcon;
    @BindView(R.id.nan_text)
    TextView nanIext;
    @BindView(R.id.nv_icon)
    ImageView nvIcon;
    @BindView(R.id.nv_text)
    TextView nvText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.retire_age_layout);

        ButterKnife.bind(this);

        themeManager = new CalendarPreferences(this);
        // Theme type 0 gets the light-icon flag set to true; every other theme gets false. Both
        // use the skin's title colour.
        if (themeManager.getThemeType() == 0) {
            AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance()
                    .getSkinColor("title_bg_color", R.color.title_bg_color), true);
        } else {
            AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance()
                    .getSkinColor("title_bg_color", R.color.title_bg_color), false);
        }

        refreshInfo();
    }

    /**
     * Fills all views from the current fields. The age label has only two texts, chosen by whether
     * retireAge equals 50.
     */
    private void refreshInfo() {
        updateGenderViews();
        dateText.setText(DateTextUtils.dateFormat.format(birthDate.getTime()));
        if (retireAge == 50) {
            ageText.setText("原法定50周岁");
        } else {
            ageText.setText("原法定55周岁");
        }
    }

    /**
     * Theme 0 uses dark icons and black text on both items, and theme 1 uses white on both. Any
     * other theme uses white only on the selected item. The selected item gets the
     * main_shape_corner background and the other gets shape_corner_edit_bg. The age choice is
     * visible only for gender 1.
     */
    private void updateGenderViews() {
        if (themeManager.getThemeType() == 0) {
            nanIcon.setBackgroundResource(R.drawable.nan_icon);
            nvIcon.setBackgroundResource(R.drawable.nv_icon);

            nanIext.setTextColor(Color.BLACK);
            nvText.setTextColor(Color.BLACK);

        } else if (themeManager.getThemeType() == 1) {
            nanIcon.setBackgroundResource(R.drawable.nan_white_icon);
            nvIcon.setBackgroundResource(R.drawable.nv_white_icon);

            nanIext.setTextColor(Color.WHITE);
            nvText.setTextColor(Color.WHITE);

        } else {
            if (gender == 0) {
                nanIcon.setBackgroundResource(R.drawable.nan_white_icon);
                nvIcon.setBackgroundResource(R.drawable.nv_icon);

                nanIext.setTextColor(Color.WHITE);
                nvText.setTextColor(Color.BLACK);

            } else {
                nanIcon.setBackgroundResource(R.drawable.nan_icon);
                nvIcon.setBackgroundResource(R.drawable.nv_white_icon);

                nanIext.setTextColor(Color.BLACK);
                nvText.setTextColor(Color.WHITE);

            }
        }

        if (gender == 0) {
            nanItemLayout.setBackground(SkinManager.getInstance().getSkinDrawable("main_shape_corner",
                    R.drawable.main_shape_corner));
            nvItemLayout.setBackground(SkinManager.getInstance().getSkinDrawable("shape_corner_edit_bg",
                    R.drawable.shape_corner_edit_bg));
            retireAgeLayout.setVisibility(View.GONE);
        } else {
            nvItemLayout.setBackground(SkinManager.getInstance().getSkinDrawable("main_shape_corner",
                    R.drawable.main_shape_corner));
            nanItemLayout.setBackground(SkinManager.getInstance().getSkinDrawable("shape_corner_edit_bg",
                    R.drawable.shape_corner_edit_bg));
            retireAgeLayout.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.nan_item_layout, R.id.nv_item_layout, R.id.back_bt, R.id.date_bt, R.id.age_layout,
            R.id.start_calculator
    })
    public void onClick(View view) {
        switch (view.getId()) {
            // Finishes with the reversed transition animations.
            case R.id.back_bt: {
                finish();
                overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
            }
            case R.id.nan_item_layout: {
                // The gender cases change only the item styling; the date and age texts stay as
                // they are.
                gender = 0;
                updateGenderViews();
                break;
            }
            case R.id.nv_item_layout: {
                gender = 1;
                updateGenderViews();
                break;
            }
            case R.id.date_bt: {
                LunarDatePickerDialog dialog = new LunarDatePickerDialog(RetireAgeActivity.this,
                    true, true,
                        birthDate.get(Calendar.YEAR),
                        birthDate.get(Calendar.MONTH),
                        birthDate.get(Calendar.DAY_OF_MONTH),
                        false, true
                );
                dialog.setListener(new LunarDatePickerDialog.OnDateConfirmListener() {
                    @Override
                    public void onDateConfirm(LunarDatePickerDialog dialog) {
                        // The dialog's values are passed straight to Calendar.set, whose month
                        // argument is zero-based; the picker was opened with Calendar.MONTH, so
                        // both sides use the same base.
                        birthDate.set(dialog.getYear(), dialog.getMonth(), dialog.getDay());
                        dateText.setText(DateTextUtils.dateFormat.format(birthDate.getTime()));
                    }
                });

                dialog.show();
                break;
            }
            case R.id.age_layout: {
                RetireAgeDialog ageDialog = new RetireAgeDialog(RetireAgeActivity.this, retireAge);
                ageDialog.setOnAgeSelectedListener(new RetireAgeDialog.OnAgeSelectedListener() {
                    @Override
                    public void onAgeSelected(int age) {
                        // The label follows the same 50-or-not rule as refreshInfo.
                        retireAge = age;
                        if (retireAge == 50) {
                            ageText.setText("原法定50周岁");
                        } else {
                            ageText.setText("原法定55周岁");
                        }
                    }
                });

                ageDialog.show();
                break;
            }
            case R.id.start_calculator: {

                // The birth date travels as epoch milliseconds, which the result screen turns back
                // into a Calendar.
                Intent intent = new Intent(RetireAgeActivity.this, RetireAgeResultActivity.class);
                intent.putExtra("choseType", gender);
                intent.putExtra("mDate", birthDate.getTimeInMillis());
                intent.putExtra("retireAge", retireAge);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }
}
