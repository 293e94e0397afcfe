/*
 * Feeds a list-style view with one text row per UpdateConfig, showing that entry's downloadUrl.
 * getView inflates the row layout only when no recycled view is offered. It stores a ViewHolder in
 * the view's tag, and on reuse reads the holder back, so findViewById runs once per row view.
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

public class MirrorAdapter extends BaseAdapter {
    private List<UpdateConfig> items;
    private final LayoutInflater inflater;

    public MirrorAdapter(Context context, List<UpdateConfig> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested; getItem and getView index the
        // list directly and assume it is non-null.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.universal_mirror_display_item, parent, false);
            holder = new ViewHolder(convertView);

            // The else branch casts this tag back, so every recycled row view must have been
            // created here.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(items.get(position).downloadUrl);
        return convertView;
    }

    public static class ViewHolder {
        public TextView title;

        public ViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.universal_search_mirror_item);
        }
    }
}
