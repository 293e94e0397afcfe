/*
 * Lists a fixed set of countries as rows showing a name and a calling code; the list is built from
 * the COUNTRIES table in the constructor and bound in onFinishInflate. Tapping a row saves the
 * whole entry, phone pattern included, through AccountDialogUtils. It then calls showError on the
 * container given to setContainer.
 */
package com.rallevel.calendar.accounts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.account.crypto.AccountDialogUtils;
import com.rallevel.calendar.accounts.entities.AccountScreen;
import com.rallevel.calendar.accounts.entities.LabeledEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Country list (screen 9): name, calling code and phone pattern of each country. A tap stores the
 * country (AccountDialogUtils.saveCountryInfo) and goes back to the oversea login.
 */
public class CountrySelectView extends LinearLayout {

    public interface SelectCountriesListener {
        void onCountrySelected(LabeledEntry country);
    }

    /** name, calling code, phone number pattern */
    private static final String[][] COUNTRIES = {
            {"中国大陆", "+86", "\\s*[0-9]{11}"},
            {"中国香港", "+852", "\\s*[0-9]{8}"},
            {"中国澳门", "+853", "\\s*[0-9]{8}"},
            {"中国台湾", "+886", "\\s*[0-9]{9,10}"},
            {"美国", "+1", "\\s*[0-9]{10}"},
            {"加拿大", "+1", "\\s*[0-9]{10}"},
            {"日本", "+81", "\\s*[0-9]{10,11}"},
            {"韩国", "+82", "\\s*[0-9]{9,11}"},
            {"新加坡", "+65", "\\s*[0-9]{8}"},
            {"英国", "+44", "\\s*[0-9]{10,11}"},
            {"澳大利亚", "+61", "\\s*[0-9]{9,10}"},
    };

    /**
     * Filled once in table order, with each LabeledEntry keeping the name, calling code and phone
     * pattern. Some entries share a code, for example "+1" for both the US and Canada, so rows are
     * told apart by name.
     */
    private final List<LabeledEntry> countries = new ArrayList<LabeledEntry>();
    private AccountScreen container;
    /**
     * Stays null until onFinishInflate runs, so show() must only be called after inflation.
     */
    private BaseAdapter adapter;

    public CountrySelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (String[] c : COUNTRIES) {
            countries.add(new LabeledEntry(c[0], c[1], c[2]));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain this ListView id, or setAdapter below fails on a null
        // view.
        ListView listView = (ListView) findViewById(R.id.accounts_select_country_list);
        adapter = new BaseAdapter() {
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
                // Rows are recycled: a new row is inflated only when the ListView offers none.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.account_country_item_view, parent, false);
                }
                final LabeledEntry country = countries.get(position);
                ((TextView) convertView.findViewById(R.id.accounts_country_name)).setText(country.getName());
                ((TextView) convertView.findViewById(R.id.accounts_country_code)).setText(country.getValue());
                // Set on every bind, not only on inflate, so a recycled row selects the country
                // now at its position.
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCountrySelected(country);
                    }
                });
                return convertView;
            }
        };
        listView.setAdapter(adapter);
    }

    public void setContainer(AccountScreen container) {
        this.container = container;
    }

    public void show() {
        // Rebinds the rows; the country list itself never changes after construction.
        adapter.notifyDataSetChanged();
    }

    private void onCountrySelected(LabeledEntry country) {
        // The country is saved before the container is called, so whatever it shows next can read
        // the stored country. The container must already be set.
        AccountDialogUtils.saveCountryInfo(getContext(), country);
        container.showError();
    }
}
