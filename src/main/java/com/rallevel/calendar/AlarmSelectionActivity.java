/*
 * Lets the user switch a set of alarm reminders on or off and hands the result back to the caller.
 * onCreate reads a boolean array under "alarms" and an all-day flag from the launching intent.
 * AlarmAdapter picks its label array by that flag and draws one row per label, with a tick for
 * each true entry. Tapping a row flips its entry, redraws its tick and sets changed.
 * updateTitleBar then adds a confirm button that returns the array under "alarms" with RESULT_OK,
 * while the back button ends with RESULT_CANCELED.
 */
package com.rallevel.calendar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class AlarmSelectionActivity extends AppCompatActivity {
	boolean allDay;//是否是全天
	/**
	 * One flag per list row, indexed by row position; the click listener, the adapter and the
	 * confirm button all read or replace this same array.
	 */
	boolean[] alarmStates;
	ListView listView;
	/**
	 * Becomes true on the first tap and never goes back to false; it decides whether
	 * updateTitleBar shows the confirm button.
	 */
	boolean changed = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.alarm_selection_layout);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without an "alarms" entry the method returns before initList, so no list, adapter or
			// title buttons are set up.
			if (!extras.containsKey("alarms")) {
				return;
			}
			alarmStates = extras.getBooleanArray("alarms");
			allDay = extras.getBoolean("allday");
		}
		initList();
	}
	private void initList(){
		listView = (ListView)findViewById(R.id.setup_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,long id) {
				changed = true;
				// The tapped row view is updated in place rather than through the adapter, so the
				// tick changes without rebinding the list.
				alarmStates[position] = !alarmStates[position];
				ImageView imageView = (ImageView)itemView.findViewById(R.id.selection);
				if (alarmStates[position]) {
					imageView.setImageResource(R.drawable.ic_arrow);
				}else{
					imageView.setImageDrawable(null);
				}
				// Called on every tap so the title bar switches to its two-button form after the
				// first change.
				updateTitleBar();
			}
		});
		listView.setAdapter(new AlarmAdapter(this));
		listView.setDivider(new ColorDrawable(Color.parseColor("#bfbfbf")));
		listView.setDividerHeight(1);
		// Sets the first title bar, which has only the back button because changed is still false
		// at this point.
		updateTitleBar();
	}
	private void updateTitleBar(){
		TextView titleText = (TextView)findViewById(R.id.title_text_button);
		titleText.setText(R.string.tixing);
		TextView leftButton = (TextView)findViewById(R.id.title_left_button);
		TextView rightButton = (TextView)findViewById(R.id.title_right_button);
		if (changed) {
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setBackgroundResource(R.drawable.back_selector);
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlarmSelectionActivity.this.setResult(RESULT_CANCELED);
					AlarmSelectionActivity.this.finish();
				}
			});
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setBackgroundResource(R.drawable.back_selector);
			rightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The all-day choices are held as three entries, so they are spread into a
					// seven-slot array: entry 0 stays in slot 0, slots 1 to 4 are false, and
					// entries 1 and 2 go to slots 5 and 6. For example {true, false, true} becomes
					// {true, false, false, false, false, false, true}.
					if (allDay) {
						alarmStates = new boolean[]{alarmStates[0],false,false,false,false,alarmStates[1],alarmStates[2]};
					}
					Intent intent = new Intent();
					intent.putExtra("alarms", alarmStates);
					AlarmSelectionActivity.this.setResult(RESULT_OK, intent);
					AlarmSelectionActivity.this.finish();
				}
			});
		}else{
			rightButton.setVisibility(View.GONE);
			leftButton.setBackgroundResource(R.drawable.back_selector);
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlarmSelectionActivity.this.setResult(RESULT_CANCELED);
					AlarmSelectionActivity.this.finish();
				}
			});
		}
		
	}
	/**
	 * Caches the label and tick views of one row so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		TextView label;
		ImageView toggle;
	}
	public class AlarmAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private String[] times;

		public AlarmAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			float density = context.getResources().getDisplayMetrics().density;
			// The row count comes from the chosen string array, so alarmStates must hold at least
			// as many entries as that array for getView and the click listener to index it.
			if (allDay) {
				times = context.getResources().
						getStringArray(R.array.alarm_allday_times);
			}else{
				times = context.getResources().
						getStringArray(R.array.alarm_times);
			}
		}

		@Override
		public int getCount() {
			return times.length;
		}

		@Override
		public String getItem(int position) {
			return times[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row;
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				row = inflater.inflate(R.layout.alarm_selection_item, null);
				// The minimum height is 40 density-independent pixels turned into pixels; at
				// density 2.0 that is 80 px.
				row.setMinimumHeight((int) (40 * getResources().
						getDisplayMetrics().density));
				viewHolder.label = (TextView) row
						.findViewById(R.id.name);
				viewHolder.label.setTextColor(Color.parseColor("#363636"));
				// setTextSize with a bare float uses scaled pixels, so labels are 18sp.
				viewHolder.label.setTextSize(18);
				viewHolder.toggle = (ImageView) row
						.findViewById(R.id.selection);
				row.setTag(viewHolder);
			} else {
				// A recycled row already carries its ViewHolder in its tag, stored when the row
				// was first inflated.
				row = convertView;
				viewHolder = (ViewHolder) row.getTag();
			}
			viewHolder.label.setText(getItem(position));
			// The tick is set or cleared on every bind because a recycled row may still show the
			// tick of the row it held before.
			if (alarmStates[position]) {
				viewHolder.toggle.setImageResource(R.drawable.ic_arrow);
			}else{
				viewHolder.toggle.setImageDrawable(null);
			}
			return row;
		}
	}
}
