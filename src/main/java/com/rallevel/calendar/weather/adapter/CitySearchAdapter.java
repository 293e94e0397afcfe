/*
 * Runs city lookups for a search box and shows the matches as a list of text rows. search picks
 * the lookup method from the query's characters, stores any non-empty result in the inherited
 * entries list through setCities, and shows a reused toast when nothing matches. getView then
 * renders each record as its value and extra text joined by a dash.
 */
package com.rallevel.calendar.weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevel.calendar.R;
import com.rallevel.calendar.weather.entities.TextRecord;
import com.rallevel.calendar.weather.db.CityLookup;

import java.util.ArrayList;
import java.util.List;

public class CitySearchAdapter extends ForecastAdapter {
    LayoutInflater inflater;
    Context context;

    private Toast toast;

    public CitySearchAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Starts with an empty list so getCount works before any search.
        entries = new ArrayList<TextRecord>();
    }

    /**
     * 按名称搜索城市
     */
    private void searchByName(String searchName) {
        CityLookup cityLookup = new CityLookup();
        List<TextRecord> textRecordList;
        textRecordList = cityLookup.findByName(context, searchName);
        if (null != textRecordList && textRecordList.size() != 0) {
            setCities(textRecordList);
        } else {
            // One toast is kept and updated, so repeated misses reuse it instead of creating a new
            // one each time.
            if (toast == null) {
                toast = Toast.makeText(context, R.string.weather_no_city, Toast.LENGTH_SHORT);
            } else {
                toast.setText(R.string.weather_no_city);
                toast.setDuration(Toast.LENGTH_SHORT);
            }
            toast.show();
        }
    }

    /**
     * 根据关键字搜索城市：含非英文字母时按名称搜索，否则按字母搜索
     */
    public void search(String q) {
        // Any character outside A-Z and a-z sends the whole query to the name search. Only queries
        // made entirely of Latin letters use the letter search; an empty query checks no
        // characters and also goes to the letter search.
        char[] cityName = q.toCharArray();
        boolean isChinese=false;
        for (char charCity : cityName) {
            if ((charCity <= 'z' && charCity >= 'a') || (charCity <= 'Z' && charCity >= 'A')) {

            } else {
                searchByName(q);
                isChinese=true;
                break;
            }
        }
        if (isChinese) {
            return;
        }
        CityLookup cityLookup = new CityLookup();
        List<TextRecord> textRecordList;
        textRecordList = cityLookup.findByLetters(context, q);

        if (null != textRecordList && textRecordList.size() != 0) {
            setCities(textRecordList);
        } else {
            if (toast == null) {
                toast = Toast.makeText(context, R.string.weather_no_city, Toast.LENGTH_SHORT);
            } else {
                toast.setText(R.string.weather_no_city);
                toast.setDuration(Toast.LENGTH_SHORT);
            }
            toast.show();
        }
    }

    public void setCities(List<TextRecord> cities) {
        entries = cities;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ResultViewHolder holder = null;
        // Inflates only for new views and caches the text view in the tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.weather_search_city_item_layout, null);

            holder = new ResultViewHolder();
            holder.cityProvinceText = ((TextView) convertView.findViewById(R.id.city_province));
            RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.layout);
            convertView.setTag(holder);
        } else {
            holder = (ResultViewHolder) convertView.getTag();
        }

        // For a record with value V and extra E, the row reads "V  -  E".
        holder.cityProvinceText.setText(entries.get(position).getValue() + "  -  " + entries.get(position).getExtra());

        return convertView;
    }

    class ResultViewHolder {
        TextView cityProvinceText;

    }
}
