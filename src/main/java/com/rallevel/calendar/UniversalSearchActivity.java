/*
 * Builds a letter-grouped list of world cities from a fixed table, plus a second list for search
 * results, and shows only one of them at a time. onCreate sorts a copy of the table by pinyin and
 * adds a header item each time the first letter changes. Every text change makes search rebuild
 * searchItems from the unsorted table and swap which ListView is visible. Both click handlers go
 * through returnCity, which packs the chosen item into the result intent and closes the screen.
 */
package com.rallevel.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.rallevel.calendar.adapter.MirrorAdapter;
import com.rallevel.calendar.adapter.UniversalSearchAdapter;
import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.config.UpdateConfig;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.utils.PinyinHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * World-city chooser of the world clock. The cities are listed under the first letters of their
 * pinyin; typing filters them by name or pinyin initials. A pick returns result 9909 with the
 * city name in "address" and its time zone id in "timezone". The rows are UpdateConfig items as
 * the adapters read them: forceUpdate marks a letter header, description holds the letter,
 * downloadUrl the city name and versionName the time zone id.
 */
public class UniversalSearchActivity extends BaseSkinActivity {

    /**
     * Callers must compare the result code with this value rather than with RESULT_OK to detect a
     * pick.
     */
    public static final int RESULT_CITY = 9909;

    /**
     * Time zone id and city name.
     */
    private static final String[][] CITIES = {
            {"Asia/Shanghai", "北京"}, {"Asia/Hong_Kong", "香港"}, {"Asia/Taipei", "台北"},
            {"Asia/Macau", "澳门"}, {"Asia/Tokyo", "东京"}, {"Asia/Seoul", "首尔"},
            {"Asia/Singapore", "新加坡"}, {"Asia/Bangkok", "曼谷"}, {"Asia/Kolkata", "新德里"},
            {"Asia/Dubai", "迪拜"}, {"Asia/Jakarta", "雅加达"}, {"Asia/Kuala_Lumpur", "吉隆坡"},
            {"Asia/Manila", "马尼拉"}, {"Asia/Ho_Chi_Minh", "胡志明市"}, {"Asia/Tehran", "德黑兰"},
            {"Asia/Karachi", "卡拉奇"}, {"Asia/Kathmandu", "加德满都"}, {"Europe/London", "伦敦"},
            {"Europe/Paris", "巴黎"}, {"Europe/Berlin", "柏林"}, {"Europe/Rome", "罗马"},
            {"Europe/Madrid", "马德里"}, {"Europe/Amsterdam", "阿姆斯特丹"}, {"Europe/Moscow", "莫斯科"},
            {"Europe/Istanbul", "伊斯坦布尔"}, {"Europe/Athens", "雅典"}, {"Europe/Zurich", "苏黎世"},
            {"Africa/Cairo", "开罗"}, {"Africa/Johannesburg", "约翰内斯堡"}, {"Africa/Nairobi", "内罗毕"},
            {"America/New_York", "纽约"}, {"America/Chicago", "芝加哥"}, {"America/Denver", "丹佛"},
            {"America/Los_Angeles", "洛杉矶"}, {"America/Toronto", "多伦多"}, {"America/Vancouver", "温哥华"},
            {"America/Mexico_City", "墨西哥城"}, {"America/Sao_Paulo", "圣保罗"},
            {"America/Argentina/Buenos_Aires", "布宜诺斯艾利斯"}, {"Pacific/Honolulu", "檀香山"},
            {"Australia/Sydney", "悉尼"}, {"Australia/Melbourne", "墨尔本"}, {"Pacific/Auckland", "奥克兰"},
    };

    /**
     * The city name of a time zone id; the id itself when it is not in the list.
     */
    public static String getChineseName(String timeZoneId) {
        // Linear scan of the table in its declared order; the first matching id wins.
        for (String[] city : CITIES) {
            if (city[0].equals(timeZoneId)) {
                return city[1];
            }
        }
        return timeZoneId;
    }

    /**
     * Letter headers and cities mixed together in sorted order; list positions map straight into
     * this list.
     */
    List<UpdateConfig> cityItems = new ArrayList<>();
    /**
     * Passed to MirrorAdapter once; search changes it in place and then calls
     * notifyDataSetChanged.
     */
    List<UpdateConfig> searchItems = new ArrayList<>();
    MirrorAdapter searchAdapter;
    ListView cityList;
    ListView searchList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance()
                        .getSkinColor("title_bg_color", R.color.title_bg_color),
                new CalendarPreferences(this).getThemeType() == 0);
        setContentView(R.layout.universal_search_layout);
        findViewById(R.id.back_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Sorting a clone leaves CITIES in its table order, which getChineseName and search still
        // use; only the outer array is reordered.
        String[][] cities = CITIES.clone();
        Arrays.sort(cities, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return PinyinHelper.toPinyin(a[1]).compareTo(PinyinHelper.toPinyin(b[1]));
            }
        });
        // Starts empty, so the first city always gets a header; for example, two sorted names
        // starting with A share one A header, and the next B name adds a B header.
        String letter = "";
        for (String[] city : cities) {
            // The header key is the first pinyin character in upper case. Because the array is
            // sorted by full pinyin, cities sharing a letter sit together, so each letter gets
            // exactly one header.
            String first = PinyinHelper.toPinyin(city[1]).substring(0, 1).toUpperCase();
            if (!first.equals(letter)) {
                letter = first;
                UpdateConfig header = new UpdateConfig();
                header.forceUpdate = true;
                header.description = letter;
                cityItems.add(header);
            }
            cityItems.add(cityItem(city));
        }

        cityList = (ListView) findViewById(R.id.city_list);
        cityList.setAdapter(new UniversalSearchAdapter(this, cityItems));
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes cityItems directly, headers included, since the adapter was
                // given this same list.
                returnCity(cityItems.get(position));
            }
        });

        searchList = (ListView) findViewById(R.id.search_list);
        searchAdapter = new MirrorAdapter(this, searchItems);
        searchList.setAdapter(searchAdapter);
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                returnCity(searchItems.get(position));
            }
        });

        ((EditText) findViewById(R.id.search_edit)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the result list always follows the current trimmed
                // text.
                search(s.toString().trim());
            }
        });
    }

    private void search(String query) {
        searchItems.clear();
        // An empty query hides the results and shows the grouped list again; searchItems is
        // cleared first.
        if (query.length() == 0) {
            searchList.setVisibility(View.GONE);
            cityList.setVisibility(View.VISIBLE);
            return;
        }
        for (String[] city : CITIES) {
            // A city matches if its name contains the query (for example, 京 finds both 北京 and 东京)
            // or if its pinyin starts with the lower-cased query. Results keep table order and
            // carry no headers.
            if (city[1].contains(query)
                    || PinyinHelper.toPinyin(city[1]).startsWith(query.toLowerCase())) {
                searchItems.add(cityItem(city));
            }
        }
        searchAdapter.notifyDataSetChanged();
        cityList.setVisibility(View.GONE);
        searchList.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a city row with the name in downloadUrl and the time zone id in versionName; unlike a
     * header, forceUpdate and description are left unset.
     */
    private static UpdateConfig cityItem(String[] city) {
        UpdateConfig item = new UpdateConfig();
        item.downloadUrl = city[1];
        item.versionName = city[0];
        return item;
    }

    private void returnCity(UpdateConfig city) {
        Intent data = new Intent();
        data.putExtra("address", city.downloadUrl);
        data.putExtra("timezone", city.versionName);
        // Both lists lead here, so the extras have the same shape whichever list was tapped.
        setResult(RESULT_CITY, data);
        finish();
    }
}
