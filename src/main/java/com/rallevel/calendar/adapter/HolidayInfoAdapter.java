/*
 * Shows the tags of one holiday card as title and value rows; HolidayDetailAdapter builds one of
 * these each time it binds its header row. All rows share one layout and view type 0. The
 * constructor turns a null list into an empty one, so getItemCount then returns 0.
 */
package com.rallevel.calendar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.config.HolidayInfo;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 假期节日信息适配类
 *
 */
public class HolidayInfoAdapter extends RecyclerView.Adapter<HolidayInfoAdapter.InfoViewHolder> {

    List<HolidayInfo.Tag> infos;

    /**
     * 构造函数
     * @param context 上下文
     * @param infos 假期节日信息
     */
    public HolidayInfoAdapter(Context context, List<HolidayInfo.Tag> infos) {
        this.infos = infos;
        if (this.infos == null) {
            this.infos = new ArrayList<>();
        }
    }

    /**
     * 绑定信息
     * @param holder 信息视图
     * @param position 条目序号
     */
    private void bindInfo(InfoViewHolder holder, int position) {

        // A null tag returns early and leaves the row's views as they were.
        HolidayInfo.Tag info = infos.get(position);
        if (info == null) {
            return;
        }

        // The title gets a trailing colon and the value goes in its own view, so title "T" with
        // value "V" shows "T:" and "V".
        holder.titleView.setText(info.getTitle()+":");
        holder.descView.setText(info.getValue());

    }

    @Override
    public int getItemCount() {
        return infos.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(InfoViewHolder holder, int position) {
        // Stores the position on the item view so onClick can read it back.
        holder.itemView.setTag(position);
        bindInfo(holder,position);
    }

    @Override
    public InfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout; the view type tagged here is always 0.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ho_detail_fisrt_recy_item_layout,parent,false);
        view.setTag(viewType);
        return new InfoViewHolder(view);
    }

    public class InfoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**标题*/
        TextView titleView;
        /**介绍*/
        TextView descView;

        public InfoViewHolder(View itemView) {
            super(itemView);
            int viewType = (int)itemView.getTag();
            titleView = itemView.findViewById(R.id.title);
            descView = itemView.findViewById(R.id.des);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = (int)v.getTag();
        }
    }
}
