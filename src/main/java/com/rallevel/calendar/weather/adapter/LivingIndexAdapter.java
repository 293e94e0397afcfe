/*
 * Shows life index entries in a list, each with its name, a status line, and an icon chosen by
 * keywords in the name, and opens a detail dialog when a row is tapped. For the entry whose name
 * equals the limit_text string, status codes are turned into localized text in the row. For that
 * entry, the dialog shows a three-column grid of dated LifeLimit entries decoded as JSON from the
 * entry's description. For other entries, the dialog shows the description as plain text. Taps on
 * one row are ignored within a second of that row's previous accepted tap.
 */
package com.rallevel.calendar.weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.view.CustomDialog;
import com.rallevel.calendar.weather.LivingIndexDialog;
import com.rallevel.calendar.weather.entities.CurrentConditions;
import com.rallevel.calendar.weather.entities.WeatherData;
import com.rallevel.calendar.weather.util.DateUtils;
import com.rallevel.calendar.weather.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LivingIndexAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<CurrentConditions.LifeIndex> indexList = new ArrayList<>();

    /**
     * The entries are copied into this adapter's own list, so adding to or removing from the
     * caller's list afterwards does not change the rows. A null argument throws from addAll.
     */
    public LivingIndexAdapter(Context context, ArrayList<CurrentConditions.LifeIndex> lifeIndexList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.indexList.clear();
        this.indexList.addAll(lifeIndexList);
    }

    @Override
    public int getItemCount() {
        if (null == indexList) return 0;
        return indexList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        IndexViewHolder viewHolder = (IndexViewHolder) holder;
        holder.itemView.setTag(position);
        final CurrentConditions.LifeIndex item = indexList.get(position);
        String name = item.getName();
        viewHolder.nameText.setText(name);
        // An empty status shows the unknown string instead.
        if (StringUtils.isEmpty(item.getStatus())) {
            viewHolder.titleText.setText(context.getResources().getString(R.string.unknown));
        } else {
            String status = item.getStatus();
            // Only the entry whose name equals limit_text gets its status codes translated. Every
            // other entry shows its status text unchanged.
            if (!StringUtils.isEmpty(status) && item.getName().equals(context.getResources().getString(R.string.limit_text))) {
                // The codes W, H, F and U all map to limit_u, while S, D, DT and DTA each have
                // their own string.
                if (status.equals("W")) {
                    status = context.getResources().getString(R.string.limit_u);
                } else if (status.equals("H")) {
                    status = context.getResources().getString(R.string.limit_u);
                } else if (status.equals("F")) {
                    status = context.getResources().getString(R.string.limit_u);
                } else if (status.equals("S")) {
                    status = context.getResources().getString(R.string.limit_s);
                } else if (status.equals("D")) {
                    status = context.getResources().getString(R.string.limit_d);
                } else if (status.equals("U")) {
                    status = context.getResources().getString(R.string.limit_u);
                } else if (status.equals("DT")) {
                    status = context.getResources().getString(R.string.limit_dt);
                } else if (status.equals("DTA")) {
                    status = context.getResources().getString(R.string.limit_dta);
                } else {
                    // An unmatched code of two or more characters keeps only its first two
                    // characters, spaced apart: "AB" and "ABC" both become "A  B". A
                    // single-character code is shown unchanged.
                    if (status.length() > 1) {
                        status = status.charAt(0) + "  " + status.charAt(1);
                    }
                }
            }
            viewHolder.titleText.setText(status);
        }
        // The icon is cleared first so a recycled row does not keep the previous entry's icon,
        // including on the early return just below.
        viewHolder.iconView.setImageDrawable(null);
        if (StringUtils.isEmpty(name)) {
            return;
        }
        // The keywords are checked in this order and the first match wins. A name with no matching
        // keyword leaves the icon empty.
        if (name.contains("化妆")) {
            viewHolder.iconView.setImageResource(R.drawable.huazhuang_icon);
        } else if (name.contains("感冒")) {
            viewHolder.iconView.setImageResource(R.drawable.ganmao);
        } else if (name.contains("洗车")) {
            viewHolder.iconView.setImageResource(R.drawable.xiche);
        } else if (name.contains("空气")) {
            viewHolder.iconView.setImageResource(R.drawable.pollution_index);
        } else if (name.contains("穿衣")) {
            viewHolder.iconView.setImageResource(R.drawable.chuanyi);
        } else if (name.contains("紫外线")) {
            viewHolder.iconView.setImageResource(R.drawable.ziwaixian);
        } else if (name.contains("运动")) {
            viewHolder.iconView.setImageResource(R.drawable.yundong);
        } else if (name.contains("钓鱼")) {
            viewHolder.iconView.setImageResource(R.drawable.diaoyu_icon);
        } else if (item.getName().contains("交通")) {
            viewHolder.iconView.setImageResource(R.drawable.jiaotong);
        } else if (item.getName().contains("旅游")) {
            viewHolder.iconView.setImageResource(R.drawable.luxing);
        } else if (name.contains("限行")) {
            viewHolder.iconView.setImageResource(R.drawable.xianxing);
        }
    }

    /**
     * status and content are the entry's status and description, and title is its name. A new
     * dialog is built and shown on every call.
     */
    private void showDetailDialog(Context con, final String status, String title, final String content) {
        // Limit dates are parsed with this pattern, and any entry whose date fails to parse is
        // skipped.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        List<WeatherData.LifeLimit> lifeLimits = new ArrayList<>();
        final CustomDialog dialog = new CustomDialog(con, R.style.customAlertDialog);

        View contentView = LayoutInflater.from(con).inflate(R.layout.living_index_dialog_layout, null);
        dialog.setContentView(contentView);

        dialog.setCanceledOnTouchOutside(true);

        TextView titleText = (TextView) contentView.findViewById(R.id.status);
        TextView nameText = (TextView) contentView.findViewById(R.id.name);
        TextView desText = (TextView) contentView.findViewById(R.id.des);
        ImageView cancleTV = (ImageView) contentView.findViewById(R.id.cancle);
        cancleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        nameText.setText(title);

        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview);
        // This is the LivingIndexAdapter from com.rallevel.calendar.adapter, the adapter that
        // lists LifeLimit entries, not this class.
        com.rallevel.calendar.adapter.LivingIndexAdapter livingIndexAdapter;
        GridLayoutManager layoutParams = new GridLayoutManager(con, 3);
        recyclerView.setLayoutManager(layoutParams);
        recyclerView.setHasFixedSize(true);
        if (!StringUtils.isEmpty(title) && title.equals(con.getResources().getString(R.string.limit_text))) {
            recyclerView.setVisibility(View.VISIBLE);
            desText.setVisibility(View.GONE);
            String statusText;
            // Here "W" and codes getLimitText maps are passed through whole. Other codes of two or
            // more characters are spaced as in the list before being passed to getLimitText.
            if (!StringUtils.isEmpty(status) && !status.equals("W") && LivingIndexDialog.getLimitText(con, status).equals(status) && status.length() > 1) {
                statusText = status.charAt(0) + "  " + status.charAt(1);
            } else {
                statusText = status;
            }

            // The description is decoded as a JSON array of LifeLimit. A null or empty result
            // leaves the grid without an adapter.
            List<WeatherData.LifeLimit> list = new Gson().fromJson(content, new TypeToken<List<WeatherData.LifeLimit>>() {
            }.getType());
            if (null != list && list.size() > 0) {
                lifeLimits.clear();
                for (int i = 0; i < list.size(); i++) {
                    WeatherData.LifeLimit lifeLimit = list.get(i);
                    Date date = null;
                    try {
                        date = sdf.parse(lifeLimit.getDate());
                    } catch (ParseException e) {
                        e.printStackTrace();
                        continue;
                    }
                    Calendar c = Calendar.getInstance();
                    c.setTime(date);
                    // Only entries for which DateUtils.daysBetween(now, date) is positive are
                    // kept.
                    if (DateUtils.daysBetween(Calendar.getInstance(), c) > 0) {
                        lifeLimits.add(lifeLimit);
                    }
                }
                // If no entry survives the date filter, no adapter is set and the grid stays
                // empty.
                if (lifeLimits.size() > 0) {
                    livingIndexAdapter = new com.rallevel.calendar.adapter.LivingIndexAdapter(con, lifeLimits);
                    recyclerView.setAdapter(livingIndexAdapter);
                }
            }

            // The title is looked up from statusText, so a spaced code is passed to getLimitText
            // in its spaced form.
            titleText.setText(LivingIndexDialog.getLimitText(con, statusText));

        } else {
            // For a non-limit entry, the grid is hidden, the description is shown as text, and the
            // raw status is used as the title.
            recyclerView.setVisibility(View.GONE);
            desText.setVisibility(View.VISIBLE);
            desText.setText(content);
            titleText.setText(status);
        }
        ImageView dialogIcon = (ImageView) contentView.findViewById(R.id.dialog_icon);
        // An empty title leaves the layout's default icon in place. A non-empty title with no
        // matching keyword gets the pollution icon.
        if (!StringUtils.isEmpty(title)) {
            if (title.contains("化妆")) {
                dialogIcon.setImageResource(R.drawable.huazhuang);
            } else if (title.contains("洗车")) {
                dialogIcon.setImageResource(R.drawable.dialog_xiche);
            } else if (title.contains("感冒")) {
                dialogIcon.setImageResource(R.drawable.dialog_ganmao);
            } else if (title.contains("穿衣")) {
                dialogIcon.setImageResource(R.drawable.dialog_yifu);
            } else if (title.contains("紫外线")) {
                dialogIcon.setImageResource(R.drawable.dialog_ziwaixian);
            } else if (title.contains("运动")) {
                dialogIcon.setImageResource(R.drawable.dialog_yundong);
            } else if (title.contains("钓鱼")) {
                dialogIcon.setImageResource(R.drawable.fish_icon);
            } else if (title.contains("限行")) {
                dialogIcon.setImageResource(R.drawable.dialog_xianxin);
            } else if (title.contains("交通")) {
                dialogIcon.setImageResource(R.drawable.jiaotong);
            } else if (title.contains("旅游")) {
                dialogIcon.setImageResource(R.drawable.luxing);
            } else {
                dialogIcon.setImageResource(R.drawable.dialog_pollution);//其他留为空气污染
            }
        }

        dialog.show();


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = R.layout.weather_live_index_item;
        View view = inflater.inflate(layoutId, parent, false);
        view.setTag(viewType);

        return new IndexViewHolder(view);
    }


    class IndexViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleText;
        TextView nameText;
        ImageView iconView;
        /**
         * The timestamp is kept per holder, so the one-second throttle applies to each row view on
         * its own.
         */
        long lastClickTime = 0;

        public IndexViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            int tag = (Integer) itemView.getTag();
            titleText = (TextView) itemView.findViewById(R.id.title);
            nameText = (TextView) itemView.findViewById(R.id.name);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
        }

        @Override
        public void onClick(View v) {
            // A tap is accepted only if more than 1000 ms have passed since this holder's last
            // accepted tap.
            if (System.currentTimeMillis() - lastClickTime > 1 * 1000) {
                // The tag is the position set at the last bind, which indexes into indexList.
                int position = (int) v.getTag();
                lastClickTime = System.currentTimeMillis();
                CurrentConditions.LifeIndex lifeIndex = indexList.get(position);
                showDetailDialog(context, lifeIndex.getStatus(), lifeIndex.getName(), lifeIndex.getDesc());
            }
        }
    }
}
