/*
 * Presents a picker of twelve entries in a two-column grid and returns the chosen index to the
 * caller. Each cell shows a date range and name from XingZuoActivity's arrays and an icon from
 * iconResIds, all looked up by adapter position. Tapping a cell puts its index in the "pos" extra
 * with result code -1, saves it through XingZuoPreferences and finishes. onResume and onPause
 * start and end a StatService page under the same name.
 */
package com.rallevel.calendar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mobstat.StatService;
import com.rallevel.calendar.settings.XingZuoPreferences;

public class XingZuoDialog extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.xing_zuo_dialog_layout);

        adapter = new XingZuoAdapter(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // The grid's size does not depend on its contents, since the item count is fixed.
        recyclerView.setHasFixedSize(true);
        // Two columns lay the twelve items out in six rows: positions 0 and 1 form the first row,
        // 10 and 11 the last.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }

    RecyclerView recyclerView;
    XingZuoAdapter adapter;

    /**
     * Index order must match XingZuoActivity's dateRanges and zodiacNames, since all three are
     * read with the same adapter position.
     */
    int[] iconResIds = {R.drawable.xz_baiyang, R.drawable.xz_jinniu,
            R.drawable.xz_shuangzi, R.drawable.xz_juxie,
            R.drawable.xz_shizi, R.drawable.xz_chunv,
            R.drawable.xz_tiancheng, R.drawable.xz_tianxie,
            R.drawable.xz_sheshou, R.drawable.xz_mojie,
            R.drawable.xz_shuiping, R.drawable.xz_shuangyu};

    class XingZuoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;

        XingZuoPreferences store;


        public XingZuoAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            store = new XingZuoPreferences(context);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            XingZuoViewHolder viewHolder = (XingZuoViewHolder) holder;
            // Stores the current position on the reused item view so the holder's click handler
            // reads the position of what is shown now, not of an earlier bind.
            viewHolder.itemView.setTag(position);
            viewHolder.dateText.setText(XingZuoActivity.dateRanges[position]);
            viewHolder.nameText.setText(XingZuoActivity.zodiacNames[position]);
            viewHolder.iconView.setBackgroundResource(iconResIds[position]);

            // The last row has no bottom divider
            if (position == 10 || position == 11) {
                viewHolder.line1.setVisibility(View.GONE);
            } else {
                viewHolder.line1.setVisibility(View.VISIBLE);
            }

            // The right-hand column has no side divider
            if ((position + 1) % 2 == 0) {
                // Example: position 3 gives (3 + 1) % 2 = 0, so its line2 is hidden; position 2
                // gives 1, so it stays visible.
                viewHolder.line2.setVisibility(View.GONE);
            } else {
                viewHolder.line2.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = inflater.inflate(R.layout.xing_zuo_dialog_item_layout, parent, false);
            // The holder's constructor casts this tag to Integer, so it must be set first;
            // onBindViewHolder later replaces it with the position.
            view.setTag(viewType);

            return new XingZuoViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Fixed at twelve; the arrays indexed in onBindViewHolder and the row checks for
            // positions 10 and 11 assume this count.
            return 12;
        }


        class XingZuoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView dateText;
            TextView nameText;
            ImageView iconView;
            FrameLayout line1;
            FrameLayout line2;

            public XingZuoViewHolder(View itemView) {
                super(itemView);
                int viewType = (Integer) itemView.getTag();
                dateText = (TextView) itemView.findViewById(R.id.date);
                nameText = (TextView) itemView.findViewById(R.id.name);
                iconView = (ImageView) itemView.findViewById(R.id.icon);
                line1 = (FrameLayout) itemView.findViewById(R.id.line1);
                line2 = (FrameLayout) itemView.findViewById(R.id.line2);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                int tag = (Integer) v.getTag();

                Intent data = new Intent();
                data.putExtra("pos", tag);
                // -1 equals Activity.RESULT_OK, and the chosen index travels back under the "pos"
                // key.
                setResult(-1, data);

                if (store != null) {
                    store.setPosition(tag);
                }

                finish();

            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page name must match the one passed to onPageStart in onResume so the two calls are
        // paired.
        StatService.onPageEnd(this, "选择星座");
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "选择星座");
    }



}
