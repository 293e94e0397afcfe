/*
 * Shows up to five promoted apps, each with a Glide-loaded icon, a name, a marker when the app's
 * package is installed, and a download progress bar. Tapping a row launches the installed app. If
 * the app is missing, the tap broadcasts a download request and shows a toast instead. Both paths
 * log a StatService event. Download state lives in downloadingPosition, finishedPosition and
 * progress, which onBindViewHolder reads to decide each row's progress bar.
 */
package com.rallevel.calendar.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mobstat.StatService;
import com.rallevel.calendar.R;
import com.rallevel.calendar.config.PriorityItem;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.view.RectProgressView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SpreadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<PriorityItem> items;
    private final Context context;
    /**
     * Row whose progress bar is shown with the progress value; -1 means none.
     */
    int downloadingPosition = -1;
    /**
     * Row whose progress bar is forced hidden, even when it is also the downloading row; -1 means
     * none.
     */
    int finishedPosition = -1;
    float progress;

    public SpreadAdapter(Context context, List<PriorityItem> items) {
        this.context = context;
        this.items = items;
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        // Pinned items are dropped before anything is shown; when a list was passed in, that same
        // list loses them.
        Iterator<PriorityItem> iterator = this.items.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().pinned) {
                iterator.remove();
            }
        }
    }

    @Override
    public int getItemCount() {
        // Caps the row count at five: with eight unpinned items, only positions 0 to 4 are shown.
        return items.size() <= 5 ? items.size() : 5;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
        viewHolder.itemView.setTag(Integer.valueOf(position));
        final SpreadViewHolder holder = (SpreadViewHolder) viewHolder;
        final PriorityItem item = items.get(position);
        // Glide is called only on the main thread; otherwise the recycled icon is left unchanged.
        if (com.bumptech.glide.util.Util.isOnMainThread()) {
            com.bumptech.glide.Glide.with(context)
                    .load(item.label)
                    .into(holder.icon);
        }

        holder.nameView.setText(item.value);
        // item.summary is checked as a package name. The same check picks the installed marker
        // here and decides launch versus download at click time.
        if (AppUtils.isPackageInstalled(context, item.summary))
            holder.hitIcon.setVisibility(View.VISIBLE);
        else {
            holder.hitIcon.setVisibility(View.GONE);
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isPackageInstalled(context, item.summary)) {
                    AppUtils.launchApp(context, item.summary);
                    // Opening is logged with the item's value as the event id and "打开" as its
                    // label.
                    StatService.onEvent(context, items.get(position).value, "打开");
                } else {
                    startDownload(holder, position);
                }
            }
        });

        // Rows other than the downloading one are reset to zero and hidden, so a recycled holder
        // does not carry another row's bar.
        if (downloadingPosition == position) {
            holder.progressView.setVisibility(View.VISIBLE);
            holder.progressView.setProgress(progress);

        } else {
            holder.progressView.setProgress(0f);
            holder.progressView.setVisibility(View.GONE);
        }
        // This check runs last, so it wins: with downloadingPosition and finishedPosition both 2,
        // row 2's bar is hidden.
        if (finishedPosition == position) {
            holder.progressView.setProgress(0f);
            holder.progressView.setVisibility(View.GONE);
        }
    }

    private void startDownload(SpreadViewHolder holder, int position) {
        holder.progressView.setVisibility(View.VISIBLE);
        // The download URL comes from item.hint, and the row position and a "new" value of "yes"
        // are sent with it.
        Intent _intent = new Intent("com.rallevel.calendar.download");
        _intent.putExtra("downloadUrl", items.get(position).hint);
        _intent.putExtra("new", "yes");
        _intent.putExtra("position", position);
        context.sendBroadcast(_intent);
        Toast.makeText(context, R.string.add_download, Toast.LENGTH_SHORT).show();
        StatService.onEvent(context, items.get(position).value, items.get(position).value);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.app_spread_item_layout, parent, false);
        view.setTag(Integer.valueOf(viewType));
        return new SpreadViewHolder(view);
    }

    public class SpreadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {
        public ImageView icon;
        public ImageView hitIcon;
        public TextView nameView;
        public RectProgressView progressView;

        public SpreadViewHolder(View view) {
            super(view);
            final int viewType = (Integer) view.getTag();
            icon = (ImageView) view.findViewById(R.id.icon);
            hitIcon = (ImageView) view.findViewById(R.id.hit);
            nameView = (TextView) view.findViewById(R.id.name);
            progressView = (RectProgressView) view.findViewById(R.id.progress_view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);


        }

        @Override
        public void onClick(View view) {
        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

}
