/*
 * Shows one row per HourlyFortune in a RecyclerView and highlights the row whose position equals
 * the index given to the constructor. onBindViewHolder assembles display strings from the entry's
 * fields, calling HuangliUtils to get a wuxing and a chong text from parts of the hour and chong
 * values. It picks a badge background from the jiXiong value and shows a placeholder when yi or ji
 * is empty. Colours for the highlighted and normal states come from SkinManager.
 */
package com.rallevel.calendar.huangli.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.huangli.HuangliUtils;
import com.rallevel.calendar.huangli.data.HourlyFortune;
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ShichenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    /**
     * Position drawn highlighted; it is set only in the constructor.
     */
    int selectedIndex = 0;
    List<HourlyFortune> items = new ArrayList<HourlyFortune>();

    public ShichenAdapter(Context context, int index, List<HourlyFortune> items) {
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
        ShichenViewHolder viewHolder = (ShichenViewHolder) holder;
        holder.itemView.setTag(position);
        // The list is not null-checked here, because getItemCount returns 0 for a null list and so
        // no bind is requested.
        HourlyFortune item = items.get(position);
        if (item != null) {
            String wuxing = "";
            // Only the first character of the hour goes to getWuxing. An empty or null hour leaves
            // wuxing as an empty string, so the text below is still built.
            if (!StringUtils.isEmpty(item.getHour())) {
                wuxing = HuangliUtils.getWuxing(item.getHour().substring(0, 1));
            }

            // Builds "name  chong（wuxing plus chong text）sha". The chong text lookup gets the
            // chong value with each 冲 removed, so 冲X becomes X; chong must be non-null for this
            // call.
            String con_sha = item.getName() +
                    "  " + item.getChong() +
                    "（" + wuxing +
                    HuangliUtils.getChongText(item.getChong().replace("冲", "")) + "）" + item.getSha();

            viewHolder.dateShaText.setText(con_sha);
            // The hour is shown with 时 appended.
            viewHolder.shichenText.setText(item.getHour() + "时");

            String yiji = item.getJiXiong();
            viewHolder.yijiText.setText(yiji);
            // Only the exact value 吉 gets the ji circle. Any other value, including empty or null,
            // gets the xiong circle.
            if (!StringUtils.isEmpty(yiji)) {
                if (yiji.equals("吉")) {
                    viewHolder.yijiText.setBackgroundResource(R.drawable.huangli_ji_shape_circle);
                }else {
                    viewHolder.yijiText.setBackgroundResource(R.drawable.huangli_xiong_shape_circle);
                }
            } else {
                viewHolder.yijiText.setBackgroundResource(R.drawable.huangli_xiong_shape_circle);
            }

            // An empty yi or ji shows the placeholder 暂无 rather than a blank line.
            if (StringUtils.isEmpty(item.getYi())) {
                viewHolder.houlyYiText.setText("暂无");
            } else {
                viewHolder.houlyYiText.setText(item.getYi());
            }

            if (StringUtils.isEmpty(item.getJi())) {
                viewHolder.houlyJiText.setText("暂无");
            } else {
                viewHolder.houlyJiText.setText(item.getJi());
            }

            // Puts the four direction values on one line, each labelled with its deity.
            String fangwei = "财神-" + item.getCaiShen() + "  喜神-" + item.getXiShen() + "  福神-" + item.getFuShen() + "  阳贵-" + item.getYangGui();
            viewHolder.fangweiText.setText(fangwei);

            // Both branches set the background and both text colours, so a recycled row never
            // keeps the highlight from another position.
            if (position == selectedIndex) {
                int color = Color.parseColor("#10dc3c3c");
                viewHolder.itemLayout.setBackgroundColor(color);
                viewHolder.shichenText.setTextColor(SkinManager.getInstance().getSkinColor("main_color", R.color.main_color));
                viewHolder.dateShaText.setTextColor(SkinManager.getInstance().getSkinColor("main_color", R.color.main_color));
            } else {
                viewHolder.shichenText.setTextColor(SkinManager.getInstance().getSkinColor("text_color", R.color.text_color));
                viewHolder.dateShaText.setTextColor(SkinManager.getInstance().getSkinColor("text_color", R.color.text_color));
                viewHolder.itemLayout.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated unattached; the view type is stored as the tag before the holder constructor
        // reads it.
        View view = inflater.inflate(R.layout.shichen_list_item_layout, parent, false);
        view.setTag(viewType);
        ShichenViewHolder holder = new ShichenViewHolder(view);

        return holder;
    }

    /**
     * Caches the row's seven views once per holder, so each bind sets their text and colours
     * directly.
     */
    class ShichenViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout itemLayout;
        TextView shichenText, yijiText, dateShaText,  houlyYiText, houlyJiText, fangweiText;

        public ShichenViewHolder(View view) {
            super(view);
            int type = (int) view.getTag();

            itemLayout = (RelativeLayout)view.findViewById(R.id.item_layout);
            shichenText = (TextView)view.findViewById(R.id.shichen_text);
            yijiText = (TextView)view.findViewById(R.id.yiji_text);
            dateShaText = (TextView)view.findViewById(R.id.date_sha_text);
            houlyYiText = (TextView)view.findViewById(R.id.houly_yi_text);
            houlyJiText = (TextView)view.findViewById(R.id.houly_ji_text);
            fangweiText = (TextView)view.findViewById(R.id.fangwei_text);
        }
    }
}
