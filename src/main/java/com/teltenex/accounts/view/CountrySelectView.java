/*
 * Lists countries in a ListView once the view is inflated from its layout. After inflation it
 * loads the country text from CountryData, parses it into the countries list, and binds the list
 * to an inner adapter. Tapping a row passes the country to an optional listener, then tells the
 * container that selection is finished. The container must therefore be set through setContainer
 * before any row is tapped.
 */
package com.teltenex.accounts.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import base.account.lib.Ids;
import base.account.lib.Layouts;
import base.account.lib.util.CountryData;

import com.teltenex.accounts.entities.Country;
import com.teltenex.accounts.entities.SelectionCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CountrySelectView extends LinearLayout {

    private CountryAdapter adapter;
    /**
     * Created in loadCountries before the adapter exists, so the adapter never sees a null list.
     */
    private List<Country> countries;
    private ListView countryListView;
    private SelectionCallback container;
    private OnCountryItemClickListener listener;

    public CountrySelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static interface OnCountryItemClickListener {
        public void onCountryItemClick(Country country);
    }

    public void refresh() {

    }

    /**
     * An existing list is reused; on JSONException the error is printed and the list keeps its
     * current contents.
     */
    private void loadCountries() {
        if (countries == null) {
            countries = new ArrayList<Country>();
        }

        try {
            String countriesInfo = CountryData.getCountryInfo(getContext());
            parseCountries(countriesInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setupList() {
        countryListView = (ListView) findViewById(Ids.accounts_select_country_list);
        adapter = new CountryAdapter();
        countryListView.setAdapter(adapter);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getContext();
        loadCountries();
        setupList();
    }

    public void setContainer(SelectionCallback container) {
        this.container = container;
        // When CountryData returns empty text, refresh is called.
        if (TextUtils.isEmpty(CountryData.getCountryInfo(getContext()))) {
            refresh();
        }
    }

    public void setOnCountryItemClickListener(OnCountryItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is optional, but container is called unconditionally, so it must be non-null by
     * the time a row is tapped.
     */
    private void onCountrySelected(Country country) {
        if (listener != null) {
            listener.onCountryItemClick(country);
        }
        container.onSelectionFinished();
    }

    private void parseCountries(String countriesStr) throws JSONException {

    }

    class CountryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return countries.size();
        }

        @Override
        public Object getItem(int position) {
            return countries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated once and keep their text views in a ViewHolder tag; recycled
            // rows reuse it and skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(Layouts.account_country_item_view, parent, false);
                holder = new ViewHolder();
                holder.countryName = (TextView) convertView.findViewById(Ids.accounts_country_name);
                holder.countryCode = (TextView) convertView.findViewById(Ids.accounts_country_code);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Country country = countries.get(position);
            // Both name and code are trimmed, so each Country must have non-null values for them.
            holder.countryName.setText(country.getName().trim());
            holder.countryCode.setText(country.getCode().trim());
            // The click listener is reset on every bind because a recycled row can show a
            // different country; it captures this position's country.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCountrySelected(country);
                }
            });

            return convertView;
        }
    }

    /**
     * Caches a row's two text views so they are looked up only when the row is first inflated.
     */
    class ViewHolder {
        TextView countryName;
        TextView countryCode;
    }
}
