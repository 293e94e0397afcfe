/*
 * Shows the public holidays from HolidayUtils in a vertical RecyclerView. Tapping a row opens the
 * holiday detail screen with the row's name and date and a flag marking it as no solar term. The
 * adapter is created and given this fragment as click listener before loadHolidays runs, because
 * loadHolidays notifies it. The inflated view is reused on later onCreateView calls, so the list
 * loads once per view.
 */
package com.rallevel.calendar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.HolidayDetailActivity;
import com.rallevel.calendar.R;
import com.rallevel.calendar.adapter.PublicHolidayAdapter;
import com.rallevel.calendar.alarm2.HolidayUtils;
import com.rallevel.calendar.config.StatusInfo;
import com.rallevel.calendar.weather.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class PublicHolidayFragment extends BaseFragment implements PublicHolidayAdapter.PublicHolidayClickListener {

    View rootView;
    RecyclerView recyclerView;

    List<StatusInfo> holidays = new ArrayList<>();
    PublicHolidayAdapter adapter;

    /**
     * Refills the list in place, since the adapter was built with this same list object, and then
     * redraws it.
     */
    private void loadHolidays() {
        holidays.clear();

        HolidayUtils holidayUtils = new HolidayUtils();
        holidays.addAll(holidayUtils.getHolidayList());

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDateClick(String title, String date) {
        Intent intent = new Intent(getContext(), HolidayDetailActivity.class);
        intent.putExtra("name", title);
        intent.putExtra("date", date);
        intent.putExtra("is_solar_term", false);
        startActivity(intent);

        // Needs the fragment to be attached, because getActivity() is used for the custom
        // transition.
        getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the first inflated view after detaching it from its previous parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }

        rootView = inflater.inflate(R.layout.public_fragment_layout, container, false);

        adapter = new PublicHolidayAdapter(getContext(), holidays);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setListener(this);

        loadHolidays();


        return rootView;
    }
}
