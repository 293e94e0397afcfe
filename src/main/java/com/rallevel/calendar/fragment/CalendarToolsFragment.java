/*
 * Lists tool entries and opens a matching activity when one is tapped. onCreateView inflates the
 * layout once, binds views through ButterKnife and returns the same root on later calls. On that
 * first pass it reads stored flags to hide the "new" badges and may hide two entries by channel.
 * onClick maps each bound id to its activity, marks the age and income entries as seen in
 * CalendarPreferences, and follows every launch with the out_anim/enter_anim transition.
 */
package com.rallevel.calendar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallevel.calendar.ClockActivity;
import com.rallevel.calendar.DateActivity;
import com.rallevel.calendar.R;
import com.rallevel.calendar.RetireAgeActivity;
import com.rallevel.calendar.WoodenFishActivity;
import com.rallevel.calendar.XzQueryActivity;
import com.rallevel.calendar.ZodiacQueryActivity;
import com.rallevel.calendar.income.IncomeClockActivity;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.weather.util.StringUtils;

/**
 * A simple {@link Fragment} subclass.
 */
public class CalendarToolsFragment extends Fragment {


    /**
     * Kept across onCreateView calls so the view hierarchy, bindings and settings are built only
     * once per fragment instance.
     */
    View rootView;
    @BindView(R.id.xz_query_layout)
    RelativeLayout xzQueryLayout;
    @BindView(R.id.wooden_fish_layout)
    RelativeLayout woodenFishLayout;
    @BindView(R.id.income_new_icon)
    ImageView incomeNewIcon;
    @BindView(R.id.age_new_icon)
    ImageView ageNewIcon;
    /**
     * Created in the first onCreateView; onClick uses it, and clicks only come from views bound in
     * that same pass.
     */
    CalendarPreferences settings;

    public CalendarToolsFragment() {
        // Required empty public constructor
    }

    /**
     * Each id here is wired to this method by CalendarToolsFragment_ViewBinding; an id with no
     * matching case below does nothing.
     */
    @OnClick({R.id.clock_layout, R.id.date_calculation_layout, R.id.date_interva_layout, R.id.world_time_layout, R.id.zodiac_query_layout, R.id.lunar_conversion_layout, R.id.xz_query_layout, R.id.wooden_fish_layout, R.id.income_clock_layout, R.id.age_layout})
    protected void onClick(View view) {
        switch (view.getId()) {
            case R.id.age_layout:
                // Hiding the badge now and saving the flag keeps it hidden here and on later
                // inflations, which check isAgeOnClick.
                ageNewIcon.setVisibility(View.GONE);
                settings.setAgeOnClick(true);
                startActivity(new Intent(getActivity(), RetireAgeActivity.class));
                // Called right after startActivity so the transition applies to this launch.
                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
            case R.id.income_clock_layout:
                // Same pattern as the age entry, using the income flag.
                incomeNewIcon.setVisibility(View.GONE);
                settings.setIncomeOnClick(true);
                startActivity(new Intent(getActivity(), IncomeClockActivity.class));
                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
            case R.id.world_time_layout:
                // The four DateActivity entries differ only in the position extra: world time 0,
                // date interval 1, date calculation 2, lunar conversion 3.
                Intent intent = new Intent(getActivity(), DateActivity.class);
                intent.putExtra("position", 0);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
            case R.id.date_interva_layout:
                Intent intent1 = new Intent(getActivity(), DateActivity.class);
                intent1.putExtra("position", 1);
                startActivity(intent1);
                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
            case R.id.date_calculation_layout:
                Intent intent2 = new Intent(getActivity(), DateActivity.class);
                intent2.putExtra("position", 2);
                startActivity(intent2);
                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
            case R.id.lunar_conversion_layout:
                Intent intent3 = new Intent(getActivity(), DateActivity.class);
                intent3.putExtra("position", 3);
                startActivity(intent3);
                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
            case R.id.zodiac_query_layout:
                startActivity(new Intent(getActivity(), ZodiacQueryActivity.class));
                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
            case R.id.clock_layout:
                startActivity(new Intent(getActivity(), ClockActivity.class));
                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
            case R.id.xz_query_layout:
                startActivity(new Intent(getActivity(), XzQueryActivity.class));
                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
            case R.id.wooden_fish_layout:
                startActivity(new Intent(getActivity(), WoodenFishActivity.class));
                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A View can have only one parent, so a cached root still attached to an earlier container
        // is detached before being returned again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }

        } else {

            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootView = inflater.inflate(R.layout.calendar_tools_layout, container, false);
            // Binding must come before the badge and channel checks below, which read the bound
            // fields.
            ButterKnife.bind(this, rootView);
            settings = new CalendarPreferences(getContext());
            if (settings.isAgeOnClick()) {
                ageNewIcon.setVisibility(View.GONE);
            }
            if (settings.isIncomeOnClick()) {
                incomeNewIcon.setVisibility(View.GONE);
            }
            String manifestCHANNEL = AppUtils.getBaiduChannel(getContext());

            // An empty channel string, or the one matched literally here, hides xzQueryLayout and
            // woodenFishLayout; they stay hidden for this cached root.
            if (StringUtils.isEmpty(manifestCHANNEL) || manifestCHANNEL.equals("xiaodu")) {
                xzQueryLayout.setVisibility(View.GONE);
                woodenFishLayout.setVisibility(View.GONE);
            }
        }

        return rootView;
    }


}
