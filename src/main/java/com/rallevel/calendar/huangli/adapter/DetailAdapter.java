/*
 * Binds a list of YiJiDetail sections to a RecyclerView, one inflated row per section.
 * onCreateViewHolder inflates the row and DetailViewHolder caches its title, description and
 * container views. onBindViewHolder fills those views and rebuilds the container from scratch on
 * every bind, creating one vertical block per DetailItem in code. Yi and ji items get a header
 * icon before the first of their kind, and ji also gets a divider line. Colours come from
 * SkinManager, so they follow the current skin, and the last row is stretched to the parent's
 * height.
 */
package com.rallevel.calendar.huangli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.huangli.data.YiJiDetail;
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    private Context context;
    /**
     * Replaced by the constructor's argument, so it may end up null; getItemCount and
     * onBindViewHolder both check for that.
     */
    List<YiJiDetail> items = new ArrayList<YiJiDetail>();

    /**
     * The context is kept because onBindViewHolder creates LinearLayout, ImageView and TextView
     * instances with it on every bind.
     */
    public DetailAdapter(Context context, List<YiJiDetail> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so RecyclerView requests no binds for it.
        if (items == null) {
            return 0;
        }

        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DetailViewHolder viewHolder = (DetailViewHolder) holder;
        holder.itemView.setTag(position);
        if (this.items != null) {
            YiJiDetail item = this.items.get(position);
            if (item != null) {

                viewHolder.name.setText(item.getTitle());

                // A section with no content hides the description with GONE, so it takes no space.
                // The VISIBLE branch is needed because a recycled holder may have been hidden by
                // an earlier bind.
                if (StringUtils.isEmpty(item.getContent())) {
                    viewHolder.nameDes.setVisibility(View.GONE);
                } else {
                    viewHolder.nameDes.setVisibility(View.VISIBLE);
                    viewHolder.nameDes.setText(item.getContent());
                }
                List<YiJiDetail.DetailItem> details = item.getItems();

                // Clears the blocks added by a previous bind of this recycled holder; without it,
                // items from an earlier section would pile up under the new ones.
                viewHolder.titleLayout.removeAllViews();

                if (details != null && details.size() > 0) {
                    // These flags limit the yi icon to the first yi item and the ji icon to the
                    // first ji item. For example, details [yi A, yi B, ji C] put an icon above A,
                    // nothing above B, and a divider plus icon above C.
                    boolean isFoundYi = false;
                    boolean isFoundJi = false;
                    LinearLayout view = new LinearLayout(context);
                    view.setOrientation(LinearLayout.VERTICAL);
                    // Shared by both header icons: wrap-content size with a 15-pixel bottom margin
                    // before the item name.
                    LinearLayout.LayoutParams iconLayoutPara = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    iconLayoutPara.setMargins( 0, 0, 0, 15);

                    for (int index = 0; index < details.size(); index++) {
                        YiJiDetail.DetailItem detailItem = details.get(index);

                        LinearLayout item_layout = new LinearLayout(context);
                        item_layout.setOrientation(LinearLayout.VERTICAL);
                        // Each item block fills the width and keeps a 10-pixel margin above and
                        // below.
                        LinearLayout.LayoutParams layoutPara = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutPara.setMargins(0, 10, 0, 10);

                        ImageView imgView = new ImageView(context);

                        // An item flagged both yi and ji only ever takes this branch, because the
                        // else-if is skipped once it runs.
                        if (detailItem.isYi() && !isFoundYi) {
                            imgView.setBackgroundResource(R.drawable.huangli_bh_yi);
                            item_layout.addView(imgView, iconLayoutPara);
                            isFoundYi = true;
                        } else if (detailItem.isJi() && !isFoundJi) {
                            // The divider is a 1-pixel-high ImageView whose background is the
                            // skin's line colour. Its 25-pixel bottom margin separates it from the
                            // ji icon.
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
                            lp.setMargins(0, 10, 0, 25);

                            ImageView imgLine = new ImageView(context);
                            imgLine.setBackground(SkinManager.getInstance().getSkinDrawable("line_color", R.color.line_color));
                            item_layout.addView(imgLine, lp);

                            imgView.setBackgroundResource(R.drawable.huangli_hb_ji);
                            item_layout.addView(imgView, iconLayoutPara);
                            isFoundJi = true;
                        }

                        TextView txtName = new TextView(context);
                        // The name gets a trailing colon and is followed in the same vertical
                        // block by its description.
                        txtName.setText(detailItem.getName() + ":");

                        // The name colour follows the item kind: yi colour, ji colour, or the main
                        // colour for items flagged as neither.
                        if (detailItem.isYi()) {
                            txtName.setTextColor(SkinManager.getInstance().getSkinColor("yi_title_color", R.color.yi_title_color));
                        } else if (detailItem.isJi()) {
                            txtName.setTextColor(SkinManager.getInstance().getSkinColor("ji_title_color", R.color.ji_title_color));
                        } else {
                            txtName.setTextColor(SkinManager.getInstance().getSkinColor("main_color", R.color.main_color));
                        }

                        txtName.setTextSize(16);
                        // setTextSize takes sp here, while setMinHeight takes pixels.
                        txtName.setMinHeight(45);
                        item_layout.addView(txtName);

                        TextView txtDes = new TextView(context);
                        txtDes.setText(detailItem.getDescription());

                        if (detailItem.isYi()) {
                            txtDes.setTextColor(SkinManager.getInstance().getSkinColor("text_color", R.color.text_color));
                        } else if (detailItem.isJi()) {
                            txtDes.setTextColor(SkinManager.getInstance().getSkinColor("text_color", R.color.text_color));
                        } else {
                            txtDes.setTextColor(SkinManager.getInstance().getSkinColor("text_color", R.color.text_color));
                        }

                        txtDes.setTextSize(15);

                        item_layout.addView(txtDes);
                        view.addView(item_layout, layoutPara);
                    }

                    // All item blocks sit in one vertical LinearLayout, which becomes the
                    // container's only child.
                    viewHolder.titleLayout.addView(view);
                }

                RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                // Only the last row, for example position 2 in a three-row list, gets MATCH_PARENT
                // height so it fills the remaining space. Params are set on every bind, so a
                // recycled holder drops an earlier last-row height.
                if (getItemCount() - 1 == position) {
                    para = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                }

                viewHolder.itemLayout.setLayoutParams(para);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, because RecyclerView attaches rows itself. The view type is
        // stored as the tag before the holder constructor reads it.
        View view = inflater.inflate(R.layout.huangli_detail_item_layout, parent, false);
        view.setTag(viewType);
        DetailViewHolder holder = new DetailViewHolder(view);

        return holder;
    }

    /**
     * Looks the row's views up once per holder, so binds can reuse them without calling
     * findViewById again.
     */
    public class DetailViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout itemLayout;
        TextView name, nameDes;
        FrameLayout titleLayout;

        public DetailViewHolder(View view) {
            super(view);

            int type = (int) view.getTag();

            itemLayout = (RelativeLayout) view.findViewById(R.id.item_layout);
            name = (TextView) view.findViewById(R.id.name);
            nameDes = (TextView) view.findViewById(R.id.name_des);
            titleLayout = (FrameLayout) view.findViewById(R.id.title_layout);
        }
    }
}
