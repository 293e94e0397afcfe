/*
 * Acts as a routing screen that app widgets launch. It reads the intent extras, starts the
 * matching screen, and finishes itself. The keys are checked in a fixed order and only the first
 * match is acted on. A "widget" extra opens one item chosen by its "itemType" and "scheduleId".
 * Other keys open a list or a new-schedule editor.
 */
package com.rallevel.calendar;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.rallevel.calendar.birthday.activity.BirthdayActivity;
import com.rallevel.calendar.birthday.activity.EditBirthdayActivity;
import com.rallevel.calendar.birthday.activity.EditMemorialActivity;
import com.rallevel.calendar.schedule.ScheduleList;
import com.rallevel.calendar.schedule.ScheduleNavigator;

import java.util.Calendar;

public class WidgetActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.widget_view);
		
		Bundle bundle = getIntent().getExtras();
		
		// Branches are tried top to bottom, so a bundle holding several of these keys follows the
		// first one found. With no extras, or none of these keys, nothing is started and this
		// activity stays open on widget_view.
		if (bundle != null && bundle.containsKey("widget_all_schedule_list")) {
			
			Intent intent = new Intent();
			intent.setClass(WidgetActivity.this, ScheduleList.class);
			intent.putExtra("birthdayList", true);
			startActivity(intent);
			finish();
			
		} else if (bundle != null && bundle.containsKey("widget_schedule_list")) {
			
			Intent intent = new Intent();
			intent.setClass(WidgetActivity.this, ScheduleList.class);
			startActivity(intent);
			finish();
			
		} else if (bundle != null && bundle.containsKey("widget_birthday_list")) {
			
			Intent intent = new Intent();
			intent.setClass(WidgetActivity.this, BirthdayActivity.class);
			intent.putExtra("isBirthday", true);
			startActivity(intent);
			finish();
			
		} else if (bundle != null && bundle.containsKey("widget_jlr_list")) {
			
			Intent intent = new Intent();
			intent.setClass(WidgetActivity.this, BirthdayActivity.class);
			intent.putExtra("isBirthday", false);
			startActivity(intent);
			finish();
			
		} else if (bundle != null && bundle.containsKey("widget_dsr_list")){
	    	
	    	Intent intent = new Intent();
			intent.setClass(WidgetActivity.this, CountBackwardsList.class);
			startActivity(intent);
			finish();
	    	
	    } else if(bundle != null && bundle.containsKey("widget")) {
	    	
	    	// Bundle.getLong and getInt return 0 for absent keys, so a missing scheduleId gives id
	    	// 0 and a missing itemType matches no case.
	    	long id = bundle.getLong("scheduleId");
	    	int itemType = bundle.getInt("itemType");
	    	// Item types: 1 opens the birthday editor, 3 opens a schedule through
	    	// ScheduleNavigator, 5 opens the count-down detail, and 6 opens the memorial editor.
	    	switch(itemType){
	        case 1:
	        	//生日
	        	Intent birthdayIntent = new Intent();
	                birthdayIntent.setClass(WidgetActivity.this, EditBirthdayActivity.class);
	        	birthdayIntent.putExtra("id", id);
	        	birthdayIntent.putExtra("isFromBirthdayList", true);
	        	WidgetActivity.this.startActivity(birthdayIntent);
	            break;   
	        case 3:
	        	long startTime = bundle.getLong("oStartTime");
	            // The stored "oStartTime" extra is passed along with the id; the last two
	            // arguments are fixed as null and Long.MIN_VALUE.
	            ScheduleNavigator.openScheduleById(this, id, null, startTime, Long.MIN_VALUE);
	        	break;
	        case 6:
	        	//纪念日
	        	Intent intent = new Intent();
                intent.setClass(WidgetActivity.this, EditMemorialActivity.class);
	        	intent.putExtra("id", id);
	        	intent.putExtra("isFromBirthdayList", true);
	        	WidgetActivity.this.startActivity(intent);
	        	break;
	        case 5:		        	
				Intent countDownIntent = new Intent(WidgetActivity.this, CountDownDetailActivity.class);
				countDownIntent.putExtra("isFromWidget", true);
				countDownIntent.putExtra("id", id);
				startActivity(countDownIntent);
	            break;
	    		}
	    		// Runs after the switch for any itemType, so an unknown type starts nothing but
	    		// still closes this activity.
	    		finish();
	
	    
	    } else if (bundle != null && bundle.containsKey("widget4x3_add_schedule")) {
	    	Intent scheduleIntent = new Intent();
	    	scheduleIntent.setClass(WidgetActivity.this, AllEdit.class);
	    	// The editor's start time is the current time in milliseconds at the moment of the
	    	// tap.
	    	scheduleIntent.putExtra("starttime", Calendar.getInstance().getTimeInMillis());
	    	scheduleIntent.putExtra("widget4x3_add_schedule", true);
	    	startActivity(scheduleIntent);
	    	finish();
        }
	}
}
