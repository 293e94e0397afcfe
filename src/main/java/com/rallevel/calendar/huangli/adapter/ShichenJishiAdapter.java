/*
 * Lists shichen entries held as maps, one RecyclerView row per map, showing each map's "shichen"
 * and "jishi" values. The row at the index given to the constructor gets the skin's jishi
 * background and main colour. All other rows get a transparent background and the huangli text
 * colour. Nothing here changes the index after construction, so the highlighted row stays fixed.
 */
package com.rallevel.calendar.huangli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.base.SkinManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShichenJishiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    int selectedIndex = 0;
    /**
     * Each map must hold non-null "shichen" and "jishi" entries, because onBindViewHolder calls
     * toString on both and a missing key throws NullPointerException.
     */
    List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

    public ShichenJishiAdapter(Context context, int index, List<HashMap<String, Object>> items) {
        this.selectedIndex = index;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShichenJishiViewHolder viewHolder = (ShichenJishiViewHolder) holder;
        viewHolder.itemView.setTag(position);

        // Values may be any object; the row shows their toString text.
        viewHolder.shichen.setText(items.get(position).get("shichen").toString());
        viewHolder.jishi.setText(items.get(position).get("jishi").toString());

        // Both branches reset the background and both text colours, so a recycled holder drops an
        // earlier highlight.
        if (position == selectedIndex) {
            viewHolder.shichenLayout.setBackground(SkinManager.getInstance().getSkinDrawable("jishi_bg", R.drawable.jishi_bg));
            viewHolder.shichen.setTextColor(SkinManager.getInstance().getSkinColor("main_color", R.color.main_color));
            viewHolder.jishi.setTextColor(SkinManager.getInstance().getSkinColor("main_color", R.color.main_color));
        } else {
            viewHolder.shichenLayout.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            viewHolder.shichen.setTextColor(SkinManager.getInstance().getSkinColor("huangli_text_color", R.color.huangli_text_color));
            viewHolder.jishi.setTextColor(SkinManager.getInstance().getSkinColor("huangli_text_color", R.color.huangli_text_color));
            viewHolder.shichenLayout.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated unattached; the view type becomes the tag that the holder constructor reads.
        View view = inflater.inflate(R.layout.huangli_shichen_item_layout, parent, false);
        view.setTag(viewType);
        ShichenJishiViewHolder holder = new ShichenJishiViewHolder(view);

        return holder;
    }

    /**
     * Looks up the row's container and two text views once, so binds can reuse them.
     */
    class ShichenJishiViewHolder extends RecyclerView.ViewHolder {

        LinearLayout shichenLayout;
        TextView shichen, jishi;

        public ShichenJishiViewHolder(View view) {
            super(view);

            int type = (int) view.getTag();

            shichenLayout = (LinearLayout) view.findViewById(R.id.shichen_layout);
            shichen = (TextView) view.findViewById(R.id.shichen);
            jishi = (TextView) view.findViewById(R.id.jishi);
        }
    }
}
