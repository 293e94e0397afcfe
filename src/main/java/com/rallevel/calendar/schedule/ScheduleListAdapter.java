/*
 * Shows a calendar schedule as one flat RecyclerView list built from a list of day groups, where
 * each group yields a date header row followed by one row per event in that group. getItem maps a
 * flat row index to either a group or one of its events, and getItemViewType turns that object
 * into a view type that picks both the inflated layout and the bind method. Each bind method also
 * looks at the view types of the rows before and after it to choose rounded or square backgrounds.
 * getItem records the owning group's index in currentPosition, and the all-day and countdown
 * binders read that index afterwards, so the order of calls matters there. Taps and long presses
 * report the row index to an optional listener.
 */
package com.rallevel.calendar.schedule;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.alarm2.TimeFormatter;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.cards.AlarmInfo;
import com.rallevel.calendar.cards.BaseInfo;
import com.rallevel.calendar.cards.EventInfo;
import com.rallevel.calendar.config.DayEvents;
import com.rallevel.calendar.utils.DateUtils;
import com.rallevel.calendar.weather.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * View types are 0 for a date header, 1 for an ordinary event, 2 for another BaseInfo, 3 for an
 * event whose type is 15, and -1 for a row index that maps to nothing.
 */
public class ScheduleListAdapter extends RecyclerView.Adapter<ScheduleListAdapter.ItemViewHolder> {

	/**
	 * Only the views that belong to the holder's layout are looked up, so the rest stay null: a
	 * header holder has only groupText, and types 2 and 3 have no itemLayout, fromText, alarmText
	 * or endText.
	 */
	class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

		TextView groupText;
		RelativeLayout itemLayout;
		TextView titleText;
		TextView summaryText;
		View dashLine;
		TextView fromText;
		TextView alarmText;
		TextView birthdayName;
		TextView endText;
		ImageView iconView;
		FrameLayout topLine;
		FrameLayout bottomLine;

		public ItemViewHolder(final View view) {
			super(view);

			// onCreateViewHolder stores the view type in the tag before this constructor runs;
			// onBindViewHolder later replaces the tag with the row index, which the click handlers
			// read.
			int type = (Integer) view.getTag();

			if (type == 0) {
				groupText = (TextView) view.findViewById(R.id.group_text);
			} else if (type == 1) {
				itemLayout = (RelativeLayout) view.findViewById(R.id.item_layout);
				summaryText = (TextView) view.findViewById(R.id.summary);
				titleText = (TextView) view.findViewById(R.id.title);
				dashLine = view.findViewById(R.id.dash_line);
				fromText = (TextView) view.findViewById(R.id.from_desc_text);
				alarmText = (TextView) view.findViewById(R.id.alarm_desc_text);
				endText = (TextView) view.findViewById(R.id.end);
				iconView = (ImageView) view.findViewById(R.id.icon);
				topLine = (FrameLayout) view.findViewById(R.id.top_line);
				bottomLine = (FrameLayout) view.findViewById(R.id.bottom_line);
			} else {// all-day and countdown items
                summaryText = (TextView) view.findViewById(R.id.summary);
                birthdayName = (TextView) view.findViewById(R.id.bithday_name);
                titleText = (TextView) view.findViewById(R.id.title);
                dashLine = view.findViewById(R.id.dash_line);
                iconView = (ImageView) view.findViewById(R.id.icon);
                topLine = (FrameLayout) view.findViewById(R.id.top_line);
                bottomLine = (FrameLayout) view.findViewById(R.id.bottom_line);
            }

			// The holder itself handles both listeners, so there is one listener object per row
			// view, whatever its type.
			view.setOnClickListener(this);
			view.setOnLongClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The tag holds the adapter index set by the most recent bind, so the listener gets
			// the row index and not the view type.
			if (listener != null) {
				listener.onItemClick((Integer) v.getTag());
			}
		}

		@Override
		public boolean onLongClick(View v) {
			if (listener != null) {
				return listener.onItemLongClick((Integer) v.getTag());
			}
			return false;
		}
	}

	private OnItemClickListener listener;
	private Context context;
	public interface OnItemClickListener {
		void onItemClick(int position);

		boolean onItemLongClick(int position);
	}

	/**
	 * Each DayEvents holds a date and a list of events; the flat row count and row order are
	 * derived from this list on every call and are never cached.
	 */
	List<DayEvents> dataList;
	/**
	 * Index into dataList of the group that owns the row most recently found by getItem; every
	 * getItem call that finds a row overwrites it, including calls made through getItemViewType.
	 */
	int currentPosition;
	/**
	 * Formats header dates with the default locale, e.g. March 5 becomes "03月05日".
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");

	public ScheduleListAdapter(Context context, List<DayEvents> dataList) {
		this.context = context;
		this.dataList = dataList;
		// A null list becomes an empty one, so getItemCount returns 0 and no row lookup meets a
		// null list.
		if (dataList == null) {
			this.dataList = new ArrayList<DayEvents>();
		}
	}

	/**
	 * 绑定普通日程信息
	 */
	private void bindScheduleItem(ItemViewHolder holder, int pos) {

		// A header row just above means this is the first event of its day, so the separator line
		// above it is hidden.
		if ((getItemViewType(pos - 1) == 0)) {
			holder.dashLine.setVisibility(View.INVISIBLE);
		} else {
			holder.dashLine.setVisibility(View.VISIBLE);
		}
		// Picks the background from the neighbouring rows: header above and header or list end
		// (-1) below gives a fully rounded card; header above only gives rounded top corners;
		// header or end below only gives rounded bottom corners; otherwise a flat colour. A day
		// with a single event gets the fully rounded shape.
		if (getItemViewType(pos - 1) == 0) {
			if (getItemViewType(pos + 1) == 0 || getItemViewType(pos + 1) == -1) {
                holder.itemView.setBackground(SkinManager.getInstance().getSkinDrawable("item_bg_shape_corner", R.drawable.item_bg_shape_corner));
			} else {
                holder.itemView.setBackground(SkinManager.getInstance().getSkinDrawable("item_bg_shape_corner_up", R.drawable.item_bg_shape_corner_up));
			}
		} else {
			if (getItemViewType(pos + 1) == 0 || getItemViewType(pos + 1) == -1) {
                holder.itemView.setBackground(SkinManager.getInstance().getSkinDrawable("item_bg_shape_corner_down", R.drawable.item_bg_shape_corner_down));
			} else {
                holder.itemView.setBackgroundColor(SkinManager.getInstance().getSkinColor("item_bg_color", R.color.item_bg_color));
			}
		}

		// Runs after the neighbour lookups, so currentPosition now belongs to this row's group.
		Object item = getItem(pos);

		if (item != null && item instanceof AlarmInfo) {
			holder.itemLayout.setVisibility(View.GONE);
		} else if (item != null && item instanceof EventInfo) {
			EventInfo eventInfo = (EventInfo) item;
			if (eventInfo == null) {
				holder.itemLayout.setVisibility(View.GONE);
				return;
			} else {
				holder.itemLayout.setVisibility(View.VISIBLE);
			}
			holder.titleText.setText(eventInfo.getName());
			holder.summaryText.setText(eventInfo.getDate());
			holder.endText.setText(eventInfo.getLabel());

			// The "from" line is the subtitle, with an icon placed in front of it when getKind
			// holds a non-zero drawable resource id.
			SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
			if (!StringUtils.isEmpty(eventInfo.getSubtitle())) {
				if (eventInfo.getKind() != 0) {
					// The two spaces give the ImageSpan a character to replace plus a gap before
					// the text; the span covers index 0 only.
					stringBuilder.append("  ");
					Drawable drawable = context.getResources().getDrawable(eventInfo.getKind());
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
					stringBuilder.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				stringBuilder.append(eventInfo.getSubtitle());
			}
			// With an empty subtitle nothing was appended, so the whole "from" line is hidden.
			if (StringUtils.isEmpty(stringBuilder.toString())) {
				holder.fromText.setVisibility(View.GONE);
			} else {
				holder.fromText.setVisibility(View.VISIBLE);
				holder.fromText.setText(stringBuilder);
			}

			// The builder is reused for the reminder line; fromText visibility was already set
			// above, so the check below sees this row's state and not that of a recycled view.
			stringBuilder.clear();
			if (eventInfo.getCount() > 0) {
				// The " | " separator is added only when the "from" line is shown beside it.
				if (holder.fromText.getVisibility() == View.VISIBLE) {
					stringBuilder.append(" | ");
				}
				stringBuilder.append("  ");
				Drawable drawable = context.getResources().getDrawable(R.drawable.schedule_edit_item_alarm);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
				// The span covers the first of the two spaces just appended; with a visible "from"
				// line the text is " | " plus two spaces, length 5, so the icon sits at index 3.
				stringBuilder.setSpan(imageSpan, stringBuilder.length() - 2, stringBuilder.length() - 1, Spanned
						.SPAN_INCLUSIVE_EXCLUSIVE);
				// Gives, e.g., "3个提醒" for a count of 3; a count of 0 or less leaves the builder
				// empty and hides the line.
				stringBuilder.append(eventInfo.getCount() + "个提醒");
			}
			if (StringUtils.isEmpty(stringBuilder.toString())) {
				holder.alarmText.setVisibility(View.GONE);
			} else {
				holder.alarmText.setVisibility(View.VISIBLE);
				holder.alarmText.setText(stringBuilder);
			}

			Calendar time = Calendar.getInstance();
			time.setTimeInMillis(eventInfo.getStartTime());
			// daysBetween from now to the event's start of 0 or more means today or later and uses
			// the active colours; a negative value means the day has passed and uses the grey line
			// and circle.
			if (DateUtils.daysBetween(Calendar.getInstance(), time) >= 0) {
                holder.topLine.setBackgroundColor(SkinManager.getInstance().getSkinColor("main_line_color", R.color.main_line_color));
                holder.bottomLine.setBackgroundColor(SkinManager.getInstance().getSkinColor("main_line_color", R.color.main_line_color));
                holder.iconView.setBackground(SkinManager.getInstance().getSkinDrawable("shape_circle", R.drawable.shape_circle));

				// All-day events get the completed-text colour whether or not their day has
				// passed.
				if (eventInfo.isAllDay()) {
					holder.titleText.setTextColor(SkinManager.getInstance().getSkinColor("schedule_completed_text_color", R.color.schedule_completed_text_color));
					holder.summaryText.setTextColor(SkinManager.getInstance().getSkinColor("schedule_completed_text_color", R.color.schedule_completed_text_color));
					holder.endText.setTextColor(SkinManager.getInstance().getSkinColor("schedule_completed_text_color", R.color.schedule_completed_text_color));
				} else {
                    holder.titleText.setTextColor(SkinManager.getInstance().getSkinColor("text_color", R.color.text_color));
                    holder.summaryText.setTextColor(SkinManager.getInstance().getSkinColor("main_color", R.color.main_color));
					holder.endText.setTextColor(SkinManager.getInstance().getSkinColor("text_color", R.color.text_color));
				}
			} else {
                holder.topLine.setBackgroundColor(SkinManager.getInstance().getSkinColor("black_line_color", R.color.black_line_color));
                holder.bottomLine.setBackgroundColor(SkinManager.getInstance().getSkinColor("black_line_color", R.color.black_line_color));
                holder.iconView.setBackground(SkinManager.getInstance().getSkinDrawable("shape_circle1", R.drawable.shape_circle1));

				if (eventInfo.isAllDay()) {
					holder.titleText.setTextColor(SkinManager.getInstance().getSkinColor("schedule_completed_text_color", R.color.schedule_completed_text_color));
					holder.summaryText.setTextColor(SkinManager.getInstance().getSkinColor("schedule_completed_text_color", R.color.schedule_completed_text_color));
					holder.endText.setTextColor(SkinManager.getInstance().getSkinColor("schedule_completed_text_color", R.color.schedule_completed_text_color));
				} else {
					holder.titleText.setTextColor(SkinManager.getInstance().getSkinColor("schedule_over_title_color", R.color.schedule_over_title_color));
					holder.summaryText.setTextColor(SkinManager.getInstance().getSkinColor("schedule_over_summary_color", R.color.schedule_over_summary_color));
					holder.endText.setTextColor(SkinManager.getInstance().getSkinColor("schedule_over_title_color", R.color.schedule_over_title_color));
				}
			}
		} else {
			holder.itemLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 绑定全天信息
	 */
	private void bindAllDayItem(ItemViewHolder holder, int pos) {
		// Same neighbour-based separator and background rules as ordinary event rows.
		if ((getItemViewType(pos - 1) == 0)) {
			holder.dashLine.setVisibility(View.INVISIBLE);
		} else {
			holder.dashLine.setVisibility(View.VISIBLE);
		}
		if (getItemViewType(pos - 1) == 0) {
			if (getItemViewType(pos + 1) == 0 || getItemViewType(pos + 1) == -1) {
                holder.itemView.setBackground(SkinManager.getInstance().getSkinDrawable("item_bg_shape_corner", R.drawable.item_bg_shape_corner));
			} else {
                holder.itemView.setBackground(SkinManager.getInstance().getSkinDrawable("item_bg_shape_corner_up", R.drawable.item_bg_shape_corner_up));
			}
		} else {
			if (getItemViewType(pos + 1) == 0 || getItemViewType(pos + 1) == -1) {
                holder.itemView.setBackground(SkinManager.getInstance().getSkinDrawable("item_bg_shape_corner_down", R.drawable.item_bg_shape_corner_down));
			} else {
                holder.itemView.setBackgroundColor(SkinManager.getInstance().getSkinColor("item_bg_color", R.color.item_bg_color));
			}
		}

		if (getItem(pos) != null) {
			// This second getItem call is the last lookup before getGroup, so currentPosition
			// names this row's group; any extra neighbour lookup placed in between would point it
			// at another group.
			BaseInfo baseInfo = (BaseInfo) getItem(pos);
			// For all-day rows the date goes in the title view and the item's name goes in the
			// birthdayName view.
			holder.summaryText.setText("全天");
			holder.titleText.setText(baseInfo.getDate());
			holder.birthdayName.setText(baseInfo.getName());


            DayEvents group = getGroup(currentPosition);
            if (group != null) {
                Calendar current = Calendar.getInstance();
                // The past-or-future choice uses the group's date, not a date from the item.
                if (DateUtils.daysBetween(current, group.date) >= 0) {
                    holder.topLine.setBackgroundColor(SkinManager.getInstance().getSkinColor("main_line_color", R.color.main_line_color));
                    holder.bottomLine.setBackgroundColor(SkinManager.getInstance().getSkinColor("main_line_color", R.color.main_line_color));
                    holder.iconView.setBackground(SkinManager.getInstance().getSkinDrawable("shape_circle", R.drawable.shape_circle));


                    holder.titleText.setTextColor(SkinManager.getInstance().getSkinColor("xz_desc_color1", R.color.xz_desc_color1));
                    holder.summaryText.setTextColor(SkinManager.getInstance().getSkinColor("main_color", R.color.main_color));
                    holder.birthdayName.setTextColor(SkinManager.getInstance().getSkinColor("text_color", R.color.text_color));
                } else {
                    holder.topLine.setBackgroundColor(SkinManager.getInstance().getSkinColor("black_line_color", R.color.black_line_color));
                    holder.bottomLine.setBackgroundColor(SkinManager.getInstance().getSkinColor("black_line_color", R.color.black_line_color));
                    holder.iconView.setBackground(SkinManager.getInstance().getSkinDrawable("shape_circle1", R.drawable.shape_circle1));
                    holder.titleText.setTextColor(SkinManager.getInstance().getSkinColor("xz_desc_color1", R.color.xz_desc_color1));
                    holder.summaryText.setTextColor(Color.parseColor("#9d9d9d"));
                    holder.birthdayName.setTextColor(SkinManager.getInstance().getSkinColor("xz_desc_color1", R.color.xz_desc_color1));
                }
			}
		}
	}

	/**
	 * 绑定倒数日信息
	 */
	private void bindCountdownItem(ItemViewHolder holder, int pos) {
        // Same neighbour-based separator and background rules as ordinary event rows.
        if ((getItemViewType(pos - 1) == 0)) {
            holder.dashLine.setVisibility(View.INVISIBLE);
        } else {
            holder.dashLine.setVisibility(View.VISIBLE);
        }
        if (getItemViewType(pos - 1) == 0) {
            if (getItemViewType(pos + 1) == 0 || getItemViewType(pos + 1) == -1) {
                holder.itemView.setBackground(SkinManager.getInstance().getSkinDrawable("item_bg_shape_corner", R.drawable.item_bg_shape_corner));
            } else {
                holder.itemView.setBackground(SkinManager.getInstance().getSkinDrawable("item_bg_shape_corner_up", R.drawable.item_bg_shape_corner_up));
            }
        } else {
            if (getItemViewType(pos + 1) == 0 || getItemViewType(pos + 1) == -1) {
                holder.itemView.setBackground(SkinManager.getInstance().getSkinDrawable("item_bg_shape_corner_down", R.drawable.item_bg_shape_corner_down));
            } else {
                holder.itemView.setBackgroundColor(SkinManager.getInstance().getSkinColor("item_bg_color", R.color.item_bg_color));
            }
        }

        if (getItem(pos) != null) {
            BaseInfo baseInfo = (BaseInfo) getItem(pos);
            holder.summaryText.setText("全天");
            // The title is the fixed label "倒数日" instead of the item's date; otherwise this
            // follows the all-day binding.
            holder.titleText.setText("倒数日");
            holder.birthdayName.setText(baseInfo.getName());


            // Relies on getItem(pos) above having just set currentPosition to this row's group.
            DayEvents group = getGroup(currentPosition);
            if (group != null) {
                Calendar current = Calendar.getInstance();
                if (DateUtils.daysBetween(current, group.date) >= 0) {
                    holder.topLine.setBackgroundColor(SkinManager.getInstance().getSkinColor("main_line_color", R.color.main_line_color));
                    holder.bottomLine.setBackgroundColor(SkinManager.getInstance().getSkinColor("main_line_color", R.color.main_line_color));
                    holder.iconView.setBackground(SkinManager.getInstance().getSkinDrawable("shape_circle", R.drawable.shape_circle));


                    holder.titleText.setTextColor(SkinManager.getInstance().getSkinColor("xz_desc_color1", R.color.xz_desc_color1));
                    holder.summaryText.setTextColor(SkinManager.getInstance().getSkinColor("main_color", R.color.main_color));
                    holder.birthdayName.setTextColor(SkinManager.getInstance().getSkinColor("text_color", R.color.text_color));
                } else {
                    holder.topLine.setBackgroundColor(SkinManager.getInstance().getSkinColor("black_line_color", R.color.black_line_color));
                    holder.bottomLine.setBackgroundColor(SkinManager.getInstance().getSkinColor("black_line_color", R.color.black_line_color));
                    // Here the grey circle comes straight from resources rather than through
                    // SkinManager.
                    holder.iconView.setBackgroundResource(R.drawable.shape_circle1);
                    holder.titleText.setTextColor(SkinManager.getInstance().getSkinColor("xz_desc_color1", R.color.xz_desc_color1));
                    holder.summaryText.setTextColor(SkinManager.getInstance().getSkinColor("des_color", R.color.des_color));
                    holder.birthdayName.setTextColor(SkinManager.getInstance().getSkinColor("xz_desc_color1", R.color.xz_desc_color1));
                }
            }
        }
	}

	/**
	 * 绑定日期标题
	 */
	private void bindDateHeader(ItemViewHolder holder, int pos) {

		// Header rows are always DayEvents, because view type 0 is given only to those.
		DayEvents group = (DayEvents) getItem(pos);
		Calendar current = Calendar.getInstance();
		int days = DateUtils.daysBetween(current, group.date);
		String today = DateUtils.describeDayFromToday(context, group.date);
		String formatWeekday = TimeFormatter.weekdayName(group.date.get(Calendar.DAY_OF_WEEK));
		// Gives text such as "03月05日  (" + relative-day text + " " + weekday + ")", with the
		// relative-day text taken from DateUtils.
		holder.groupText.setText(dateFormat.format(group.date.getTime()) + "  (" + today + " " + formatWeekday + ")");
		// Today and later dates use the main colour; past dates use the "over" colour.
		if (days >= 0) {
            holder.groupText.setTextColor(SkinManager.getInstance().getSkinColor("main_color", R.color.main_color));
		} else {
			holder.groupText.setTextColor(SkinManager.getInstance().getSkinColor("schedule_list_over_date_color",R.color.schedule_list_over_date_color));
		}
	}

	@Override
	public int getItemCount() {
		// The count is recomputed from dataList on each call, so changes to the list are seen once
		// the adapter is notified.
		return countItems(dataList);
	}

	@Override
	public int getItemViewType(int position) {
		// getItem walks dataList on every call, and this method may call it up to four times per
		// row.
		if (getItem(position) instanceof DayEvents) {
			return 0;
		} else if (getItem(position) instanceof EventInfo) {
			// An event with type 15 is shown as a countdown row (3); other events are ordinary
			// rows (1). Because EventInfo is checked first, an EventInfo never reaches type 2.
			if(((EventInfo)getItem(position)).getType() ==15){
				return 3;
			}
			return 1;
		} else if (getItem(position) instanceof BaseInfo) {
			return 2;
		}
		// Returned when getItem finds nothing, as for an index past the end; the bind methods
		// treat -1 like a header, as the end of a day's block.
		return -1;
	}

	/**
	 * 寻找指定日期在数组中的索引位置
	 */
	public int indexOfDate(Calendar date) {
		// Scans every row, checking only headers, and stops at the first header whose day matches;
		// each step re-walks the list and moves currentPosition.
		int count = getItemCount();
		Calendar calendar = Calendar.getInstance();
		boolean found = false;
		int i = 0;
		for (i = 0; i < count; i++) {
			if (getItemViewType(i) == 0) {
				calendar = ((DayEvents) getItem(i)).date;
				if (DateUtils.isSameDay(date, calendar)) {
					found = true;
					break;
				}
			}
		}
		// After a break, i is the header's row index; if nothing matches, the loop ends with i
		// equal to count, so -1 is returned instead.
		return found ? i : -1;
	}

	/**
	 * 返回数据总数，包括日和日程信息
	 */
	public int countItems(List<DayEvents> dataList) {
		// One row per group for its header plus one per event; groups with 3 and 0 events give 2 +
		// 3 = 5 rows.
		int total = dataList.size();
		for (DayEvents dayEvents : dataList) {
			total += dayEvents.events.size();
		}
		return total;
	}

	/**
	 * 返回dataList中位置为index元素
	 */
	public DayEvents getGroup(int index) {
		// index is a position in dataList, not a flat row index; callers pass currentPosition.
		return dataList.get(index);
	}

	/**
	 * 返回position位置的数据项
	 */
	public Object getItem(int position) {
		// Consumes the index one group at a time: a 0 means this group's header, else one is taken
		// for the header and the rest is tested against the group's events.
		for (int i = 0; i < dataList.size(); i++) {
			DayEvents dayInfo = dataList.get(i);
			// Example with groups A of 2 events and B of 1: row 3 takes group A's three rows and
			// reaches 0 in group B, so B's header is returned; row 4 leaves 1, then 0 after B's
			// header, giving B's first event.
			if (position == 0) {
				currentPosition = i;
				return dayInfo;
			}
			position--;
			if (position < dayInfo.events.size()) {
				currentPosition = i;
				return dayInfo.events.get(position);
			}
			position -= dayInfo.events.size();
		}
		// Returned for indexes at or past the row count; currentPosition is left unchanged in that
		// case.
		return null;
	}

	@Override
	public void onBindViewHolder(ItemViewHolder holder, int i) {
		// Overwrites the type tag set in onCreateViewHolder with the bound position, so click
		// callbacks always report the latest bound index.
		holder.itemView.setTag(i);

		int itemViewType = getItemViewType(i);

		// A -1 type matches no case, so nothing is bound.
		switch (itemViewType) {
		case 0:
			bindDateHeader(holder, i);
			break;
		case 1:
			bindScheduleItem(holder, i);
			break;
		case 2:
			//全天信息
			bindAllDayItem(holder, i);
			break;
		case 3:
			//倒计时信息
			bindCountdownItem(holder, i);
			break;
		}

	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
		View view = null;
		switch (type) {
		case 0:
			view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.info_list_item_group_layout, viewGroup, false);
			break;
		case 1:
			view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.info_list_item_schedule_layout1, viewGroup, false);
			break;
		// All-day and countdown rows share one layout; the holder constructor fetches the same
		// views for both.
		case 2:
		case 3:
			//全天、倒数日信息
			view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.info_list_item_common_layout, viewGroup, false);
			break;
		}

		// The holder constructor reads this tag to know which child views to look up.
		view.setTag(type);
	 	return new ItemViewHolder(view);
	}

	/**
	 * May be set at any time; each click reads the current listener, and with none a long press
	 * returns false.
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

}
