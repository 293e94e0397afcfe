/*
 * Shows a fixed array of currency names in a RecyclerView, one row per entry, and lets the user
 * pick one. onCreateViewHolder inflates the row layout, CurrencyViewHolder finds the label, icon
 * and clickable layout in it, and onBindViewHolder fills them for each position. The current
 * choice lives in selectedCurrency. A row click overwrites it, rebinds every row through
 * notifyDataSetChanged so the check icon moves, then passes the name to the listener if one is
 * set.
 */
package com.rallevel.calendar.income;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.weather.util.StringUtils;

public class CurrencyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context context;
    /**
     * Name of the checked row, compared with equals, so a null or unmatched value leaves every row
     * unchecked.
     */
    String selectedCurrency = "";


    public interface OnCurrencySelectedListener {
        void onCurrencySelected(String currency);
    }

    OnCurrencySelectedListener listener;

    public CurrencyListAdapter(Context context, String[] currencies,String selectedCurrency) {

        this.context = context;
        this.currencies = currencies;
        this.selectedCurrency = selectedCurrency;
    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the array given to the constructor, so a null array
        // fails here.
        return currencies.length;
    }

    String[] currencies;


    public void setOnCurrencySelectedListener(OnCurrencySelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        CurrencyViewHolder viewHolder = (CurrencyViewHolder) holder;

        holder.itemView.setTag(position);

        final String currency = currencies[position];
        // The label is the name followed by WorkdayUtils.currencySymbol(name) in full-width
        // brackets.
        viewHolder.labelText.setText(currency + "（" + WorkdayUtils.currencySymbol(currency) + "）");
        if (!StringUtils.isEmpty(currency)) {
            // Only the row whose name equals selectedCurrency is marked.
            if(currency.equals(selectedCurrency)){
                viewHolder.switchIcon.setBackgroundResource(R.drawable.income_check_item_selector);

            }else{
                viewHolder.switchIcon.setBackgroundResource(R.drawable.income_check_item_icon);
            }
        }else{
            // An empty name always gets the unchecked icon, even when selectedCurrency is also
            // empty.
            viewHolder.switchIcon.setBackgroundResource(R.drawable.income_check_item_icon);

        }


        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the name captured at bind time rather than the position; each rebind
                // installs a fresh listener carrying that row's current name.
                selectedCurrency = currency;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onCurrencySelected(currency);
                }
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.income_currency_item_layout, parent, false);
        // The view type, always 0 from getItemViewType, is stored as the tag so the holder
        // constructor can read it back.
        view.setTag(viewType);
        return new CurrencyViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {

        return 0;
    }

    public class CurrencyViewHolder extends RecyclerView.ViewHolder {

        public TextView labelText;
        public ImageView switchIcon;
        RelativeLayout itemLayout;



        public CurrencyViewHolder(View view) {
            super(view);
            int viewType = (int) view.getTag();

            itemLayout = (RelativeLayout) view.findViewById(R.id.item_layout);
            switchIcon = (ImageView) view.findViewById(R.id.switch_icon);
            labelText = (TextView) view.findViewById(R.id.label_text);
        }
    }
}
