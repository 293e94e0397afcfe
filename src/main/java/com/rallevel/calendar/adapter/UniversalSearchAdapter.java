/*
 * Backs a ListView with UpdateConfig entries that are either header rows or content rows.
 * forceUpdate true marks a header (view type 0), which shows description in idView; false marks a
 * content row (type 1), which shows downloadUrl in textView. Two view types let the ListView hand
 * getView a recycled view with the right layout. Header rows are disabled, so only content rows
 * can be clicked.
 */
package com.rallevel.calendar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.config.UpdateConfig;

import java.util.List;

public class UniversalSearchAdapter extends BaseAdapter {

    private Context context;
    private List<UpdateConfig> items;

    /**
     * The list is kept as given and may be null.
     */
    public UniversalSearchAdapter(Context context, List<UpdateConfig> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout is inflated only when there is no recycled view; because of getViewTypeCount,
        // a recycled view already has this row's layout.
        if (convertView == null) {
            if (getItemViewType(position) == 0){
                // 字母项目
                convertView = LayoutInflater.from(context).inflate(R.layout.universal_search_item_alphabet, parent, false);
            }else {
                convertView = LayoutInflater.from(context).inflate(R.layout.universal_search_item, parent, false);
            }
            // The holder rides in the view's tag, so the lookups run once per inflated view.
            convertView.setTag(new UniversalSearchViewHolder(convertView));
        }

        UniversalSearchViewHolder holder = (UniversalSearchViewHolder) convertView.getTag();

        UpdateConfig updateConfig = items.get(position);
        // Only the text view that matches the row type is written.
        if (updateConfig.forceUpdate){
            // 是字母项目
            holder.idView.setText(updateConfig.description);
        }else {
            // 内容
            holder.textView.setText(updateConfig.downloadUrl);
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        UpdateConfig updateConfig = items.get(position);
        // 字母项目返回0
        return updateConfig.forceUpdate ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the ListView ask isEnabled for each row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows (type 0) are disabled; content rows stay clickable.
        return getItemViewType(position) != 0;
    }

    public static class UniversalSearchViewHolder {
        public TextView idView;
        public TextView textView;

        public UniversalSearchViewHolder(View itemView) {
            // Both views are looked up for either layout, and getView uses only the one its row
            // type needs.
            idView= itemView.findViewById(R.id.universal_search_item_id);
            textView= itemView.findViewById(R.id.universal_search_item_text);
        }
    }
}
