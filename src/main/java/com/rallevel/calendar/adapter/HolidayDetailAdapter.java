/*
 * Shows holiday cards in a RecyclerView, with a header row for the first card and plain
 * title-and-description rows for every later card. getItemViewType returns the position itself.
 * onCreateViewHolder therefore picks the header layout only for view type 0 and tags the view with
 * that type, and the holder constructor reads the tag back to decide which child views to look up.
 * onBindViewHolder then replaces the tag with the position, which the click handler reads.
 * setHeader only stores the name and date, and they appear the next time position 0 is bound.
 */
package com.rallevel.calendar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.config.HolidayInfo;
import com.rallevel.calendar.weather.util.StringUtils;
import com.rallevel.calendar.view.StretchyTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 假期
 *
 */
public class HolidayDetailAdapter extends RecyclerView.Adapter<HolidayDetailAdapter.DetailViewHolder> {

    Context context;
    String title;
    String subtitle;
    /**
     * Cards in display order. The constructor replaces a null list with an empty one, so
     * getItemCount and get need no null check.
     */
    private List<HolidayInfo.Card> details;

    /**
     * 构造函数
     * @param context
     * @param details
     * @param title
     * @param subtitle
     */
    public HolidayDetailAdapter(Context context, List<HolidayInfo.Card> details, String title, String subtitle) {
        this.context = context;
        this.details = details;
        this.title = title;
        this.subtitle = subtitle;
        if (this.details == null) {
            this.details = new ArrayList<>();
        }
    }

    /**
     * 节日条目点击事件监听接口
     */
    public interface DetailClickListener {
        /**
         * 条目点击事件
         * @param position 条目序号
         */
        void onItemClick(int position);
    }

    private DetailClickListener listener;

    /**
     * Joins the card's non-empty detail strings with a blank line between them, e.g. ["a", "b"]
     * gives "a\n\nb". If the detail list is null, only the title is set and the description view
     * is left as it was.
     */
    private void bindDetail(DetailViewHolder holder, int position) {

        HolidayInfo.Card card = details.get(position);
        holder.titleView.setText(card.getTitle());
        List<String> descs = card.getDetail();
        if (descs == null) {
            return;
        }
        int length = descs.size();
        String content = "";
        for (int i=0;i<length;i++) {
            String desc = descs.get(i);
            if (!StringUtils.isEmpty(desc)) {
                // The pattern matches a single \r or a run of \n, so every line break inside an
                // entry is removed, e.g. "a\r\nb" becomes "ab".
                String newDesc = desc.trim().replaceAll("\r|\n*", "");
                // The separator depends on the index, not on whether content is still empty, so
                // ["", "b"] gives "\n\nb".
                if (i == 0) {
                    content += newDesc;
                } else {
                    content += "\n\n"+newDesc;
                }
            }
        }
        holder.descView.setContent(content);
        holder.descView.setContentTextSize(15);
        holder.descView.setContentTextColor(Color.parseColor("#ffffff"));

    }

    /**
     * Fills the header row: the card title, the adapter-wide title and subtitle, and each detail
     * line wrapped in newlines without trimming, so ["a", "b"] gives "\na\n\nb\n".
     */
    private void bindFirstDetail(DetailViewHolder holder, int position) {

        HolidayInfo.Card card = details.get(position);

        if (card == null) {
            return;
        }
        holder.titleView.setText(card.getTitle());
        holder.nameView.setText(title);
        holder.dateView.setText(subtitle);
        List<String> descs = card.getDetail();
        if (descs != null && descs.size() > 0) {
            String content = "";
            for (String desc:descs) {
                content += "\n"+desc+"\n";
            }
            holder.descView.setContent(content);
            holder.descView.setContentTextSize(15);
            holder.descView.setContentTextColor(Color.parseColor("#ffffff"));
            // The divider is shown only when there is description text to separate.
            holder.lineView.setVisibility(View.VISIBLE);
        } else {
            holder.lineView.setVisibility(View.GONE);
        }

        if (card.getTags() != null && card.getTags().size() > 0) {
            HolidayInfoAdapter adapter;
            // A new inner adapter and layout manager are created on every bind of position 0, so
            // the tag list always reflects the current card.
            adapter = new HolidayInfoAdapter(context,card.getTags());
            holder.infoList.setHasFixedSize(true);
            holder.infoList.setLayoutManager(new LinearLayoutManager(context));
            holder.infoList.setAdapter(adapter);
            holder.infoList.setVisibility(View.VISIBLE);
        } else {
            holder.infoList.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position becomes its own view type, so holders are never reused across rows;
        // onCreateViewHolder only tells 0 apart from all others.
        return position;
    }

    @Override
    public void onBindViewHolder(DetailViewHolder holder, int position) {
        holder.itemView.setTag(position);
        if (position == 0) {
            bindFirstDetail(holder,position);
        } else {
            bindDetail(holder,position);
        }
    }

    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holi_detail_first_item_layout,parent,false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holi_detail_item_layout,parent,false);
        }
        // The tag carries the view type into the holder constructor; onBindViewHolder later
        // overwrites it with the position.
        view.setTag(viewType);
        return new DetailViewHolder(view);
    }

    public class DetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**名字*/
        public TextView nameView;
        /**日期*/
        public TextView dateView;

        public TextView titleView;

        StretchyTextView descView;

        RecyclerView infoList;

        FrameLayout lineView;

        public DetailViewHolder(View itemView) {
            super(itemView);
            // Name, date, tag list and divider exist only in the header layout, so they stay null
            // in other holders, and only bindFirstDetail touches them.
            int viewType = (int)itemView.getTag();
            if (viewType == 0) {
                nameView = itemView.findViewById(R.id.name);
                dateView = itemView.findViewById(R.id.date);
                infoList = itemView.findViewById(R.id.recycler_view);
                lineView = itemView.findViewById(R.id.line);
            }
            titleView = itemView.findViewById(R.id.title);
            descView = itemView.findViewById(R.id.decs);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = (int)v.getTag();
            // The position comes from the tag set at bind time; the size check skips clicks whose
            // position is no longer in the list.
            if (listener != null && details.size() > position) {
                listener.onItemClick(position);
            }
        }
    }

    /**
     * 设置头部信息
     * @param title 标题
     * @param subtitle 副标题
     */
    public void setHeader(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }
}
