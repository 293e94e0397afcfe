/*
 * Shows at most six life-index entries, each as a label for its prompt and a day label for its
 * date. The constructor copies the given entries into the adapter's own list, so later changes to
 * the caller's list do not show here. Each bind formats the prompt, passes it through
 * LivingIndexDialog.getLimitText for the title, then parses the date. The date is compared with
 * now through DateUtils.daysBetween to show the tomorrow string or a weekday name.
 */
package com.rallevel.calendar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.weather.LivingIndexDialog;
import com.rallevel.calendar.weather.entities.WeatherData;
import com.rallevel.calendar.weather.entities.WeatherDateUtil;
import com.rallevel.calendar.utils.DateUtils;
import com.rallevel.calendar.weather.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 指数Adapter类
 *
 */

public class LivingIndexAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One formatter is shared by all binds; dates must be yyyy-MM-dd.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private LayoutInflater inflater;
    private Context context;
    private List<WeatherData.LifeLimit> limits = new ArrayList<>();

    public LivingIndexAdapter(Context context, List<WeatherData.LifeLimit> limits) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The own list starts empty, and a null argument simply leaves it empty, giving zero rows.
        this.limits.clear();
        if (limits != null) {
            this.limits.addAll(limits);
        }
    }

    @Override
    public int getItemCount() {
        if (limits == null) {
            return 0;
        }
        // The count is capped, so nine entries give six rows (positions 0 to 5) and entries after
        // the sixth are never shown.
        return limits.size() <= 6 ? limits.size() : 6 ;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LivingIndexViewHolder viewHolder = (LivingIndexViewHolder) holder;
        holder.itemView.setTag(position);

        WeatherData.LifeLimit limit = limits.get(position);
        String type = limit.getPrompt();
        // Prompts of two or more characters, except "W" and codes getLimitText maps, become their
        // first two characters with two spaces between, so "AB" and "ABC" both give "A  B". Empty
        // and one-character prompts are left unchanged.
        if (!StringUtils.isEmpty(type) && !type.equals("W") && LivingIndexDialog.getLimitText(context, type).equals(type) && type.length() > 1) {
            StringBuilder builder = new StringBuilder();
            builder.append(type.charAt(0));
            builder.append("  ");
            builder.append(type.charAt(1));
            type = builder.toString();
        }

        // The lookup runs on the possibly respaced prompt, so the title shows either the mapped
        // text or the spaced form.
        viewHolder.titleView.setText(LivingIndexDialog.getLimitText(context, type));

        Date date = null;
        try {
            date = dateFormat.parse(limit.getDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // If parsing fails, the date view is cleared and binding stops; the title has already been
        // set.
        if (date == null) {
            viewHolder.dateView.setText("");
            return;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Only a difference of exactly 1 is labelled tomorrow; 0, 2 or any other value shows the
        // weekday name of the entry's date.
        int value = DateUtils.daysBetween(Calendar.getInstance(),calendar);

        if (value == 1) {
            viewHolder.dateView.setText(context.getResources().getString(R.string.tomorrow));
        } else {
            viewHolder.dateView.setText(WeatherDateUtil.getWeekdayName(context,calendar.get(Calendar.DAY_OF_WEEK)));
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.limit_item_layout, parent, false);
        view.setTag(viewType);
        return new LivingIndexViewHolder(view);
    }

    class LivingIndexViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        /**标题*/
        TextView titleView;
        /**日期*/
        TextView dateView;

        public LivingIndexViewHolder(View itemView) {
            super(itemView);
            int viewType = (int)itemView.getTag();
            titleView = itemView.findViewById(R.id.title);
            dateView = itemView.findViewById(R.id.date);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }
}
