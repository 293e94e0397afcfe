/*
 * Task contract: the scheduler creates it reflectively, calls prepare with the stored extra, then
 * execute.
 */
package com.rallevel.calendar.alarm;

import android.content.Context;

public interface AlarmCallback
{
	public void reschedule(Context context);

	public void prepare(Context context, String extra);

	public void execute(Context context);
}
