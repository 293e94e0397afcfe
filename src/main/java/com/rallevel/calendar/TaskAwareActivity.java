/*
 * Base activity that, when it finishes as the only activity in a task not rooted at MainTab, and
 * the task beneath is not rooted at MainTab either, first starts MainTab so the user lands on the
 * main screen. A starting flag is raised when a launch passes through startActivityForResult. It
 * is lowered in onResume or when that launch throws. While it is raised, finish skips the
 * redirect, since the activity is only handing off to another screen.
 */
package com.rallevel.calendar;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.rallevel.calendar.base.BaseSkinFragment;

import java.util.List;

public abstract class TaskAwareActivity extends BaseSkinFragment {
	ComponentName originComponent;
    ComponentName targetComponent;
    
    private boolean shouldReturnToMainTab() {
        // 当前页面单独处于任务栈且主页面不在其下时，需要回到主页面
        if (!this.getClass().getName().equals(MainTab.class.getName())) {
        	ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // Asks for the two most recent tasks: index 0 is the one holding this activity, index
            // 1 the task that would show after it.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(2);
        	if (tasks != null && tasks.size() > 0) {
        		ActivityManager.RunningTaskInfo task = tasks.get(0);
        		// Only a task with a single activity whose root is not MainTab qualifies; with no
        		// second task the method returns true.
        		if (task.numActivities < 2 && !task.baseActivity.getClassName().equals(MainTab.class.getName())) {
        			if (tasks.size() > 1) {
        				ActivityManager.RunningTaskInfo prevTask = tasks.get(1);
        				return !prevTask.baseActivity.getClassName().equals(MainTab.class.getName());
        			}else{
        				return true;
        			}
        		}
        	}
        }
        return false;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
    
    private boolean starting;
    
    @Override
    @SuppressLint("RestrictedApi")
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
    	// Set before the launch so a finish call made right after starting another screen skips
    	// the MainTab redirect.
    	starting = true;
    	try {
    		super.startActivityForResult(intent, requestCode, options);
		} catch (Exception e) {
			starting = false;
			throw e;
		}
        
    }
    
    @Override
    public void finish() {
    	if (!starting) {
			returnToMainTabIfNeeded();
		}
        super.finish();
    }
    
    public void returnToMainTabIfNeeded() {
        if (shouldReturnToMainTab()) {
            startActivity(new Intent(this, MainTab.class));
            // Replaces the default transition of the MainTab launch with the app's own out and
            // enter animations.
            overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	starting = false;
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }
    @Override
    protected void onDestroy() {
        if (originComponent != null) {
            originComponent.equals(targetComponent);
        }
        super.onDestroy();
    }
    
}
