/*
 * Binds news items to a RecyclerView and tracks which articles have been opened. Opened article
 * ids are kept as one comma-joined string, loaded from XingZuoPreferences at construction.
 * onBindViewHolder checks each item's id against that string to choose full or faded text colours.
 * A row click appends the id, saves the string back, fades the row and starts WebViewActivity with
 * the article URL. Row images load through Glide into the RoundImageView.
 */
package com.rallevel.calendar.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.WebViewActivity;
import com.rallevel.calendar.config.NewsItem;
import com.rallevel.calendar.settings.XingZuoPreferences;
import com.rallevel.calendar.view.RoundImageView;
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {
    XingZuoPreferences readStore;
    Context context;
    private List<NewsItem> items;
    /**
     * Holds read ids in the form ",id1,id2"; each click appends ",id" unconditionally, so an
     * article clicked twice appears twice.
     */
    String readIds = "";

    public NewsAdapter(Context context, List<NewsItem> items) {
        this.context = context;
        this.items = items;
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        readStore = new XingZuoPreferences(context);
        readIds = readStore.getNewsId();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position){

        // NewsViewHolder.onClick reads this position tag; it overwrites the viewType tag that
        // onCreateViewHolder set before the holder was built.
        holder.itemView.setTag(position);
        final NewsItem item = items.get(position);
        holder.titleView.setText(item.getTitle());
        holder.descView.setText(item.getDescription());
        holder.dateView.setText(item.getPublishDate());
        com.bumptech.glide.Glide.with(context)
                .load(item.getImageUrl())
                .into(holder.imageView);

        // Rows whose id is not stored get the default colours.
        if(StringUtils.isEmpty(readIds) || !(readIds + ",").contains("," + item.getArticleId() + ",")){
            holder.titleView.setTextColor(Color.parseColor("#383838"));
            holder.descView.setTextColor(Color.parseColor("#8e8e8e"));
            holder.dateView.setTextColor(Color.parseColor("#a0a0a0"));

        }else {
            // The #AARRGGBB form with alpha 0x40 fades all three texts to the title gray to mark a
            // read row. Matching wraps the stored string in commas: ",12,7" becomes ",12,7,",
            // which contains ",7," but not ",1,".
            holder.titleView.setTextColor(Color.parseColor("#40383838"));
            holder.descView.setTextColor(Color.parseColor("#40383838"));
            holder.dateView.setTextColor(Color.parseColor("#40383838"));
        }

        // This listener replaces the one the holder's constructor registered. A click therefore
        // fades the row at once, records the id and opens the article, and the updated readIds
        // lets later rebinds show the row as read.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.titleView.setTextColor(Color.parseColor("#40383838"));
                holder.descView.setTextColor(Color.parseColor("#40383838"));
                holder.dateView.setTextColor(Color.parseColor("#40383838"));
                readIds += ","+item.getArticleId();
                readStore.setNewsId(readIds);
                Intent intent = new Intent(context,WebViewActivity.class);
                intent.putExtra("url",item.getArticleUrl());
                intent.putExtra("titleColor","#9b5cf9");
                context.startActivity(intent);
            }
        });
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.xz_news_item_layout, parent, false);
        // NewsViewHolder's constructor casts this tag to Integer, so it must be set before the
        // holder is created.
        view.setTag(viewType);

        return new NewsViewHolder(view);
    }

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public TextView descView;
        public TextView dateView;
        public RoundImageView imageView;

        public NewsViewHolder(View itemView) {
            super(itemView);
            int viewType = (Integer) itemView.getTag();

            titleView =(TextView) itemView.findViewById(R.id.title);
            descView =(TextView) itemView.findViewById(R.id.des);
            dateView =(TextView) itemView.findViewById(R.id.date);
            imageView =(RoundImageView) itemView.findViewById(R.id.image);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            int position = (Integer) v.getTag();
            if (listener != null && items.size() > position) {
                listener.onItemClick(position);
            }
        }
    }
}
