/*
 * LoadingTask that refreshes all stored weather when the network is up and then reports the
 * outcome to a TaskCallback. The constructor sets the task to indeterminate and non-cancelable,
 * and dialogEnabled decides whether its dialog is used. doInBackground checks connectivity, calls
 * WeatherStore.refreshAll and pauses two seconds. onPostExecute then sends TRUE to onSuccess or
 * FALSE to onFailure.
 */
package com.rallevel.calendar.weather.entities;

import android.content.Context;

import com.rallevel.calendar.weather.util.LoadingTask;
import com.rallevel.calendar.weather.util.NetworkUtils;

public class WeatherRefreshTask extends LoadingTask<Object, Void, Boolean> {

  private Context context;
  // callback
  TaskCallback callback;

  public WeatherRefreshTask(Context context, boolean dialogEnabled, TaskCallback callback) {
    super(context);
    this.context = context;
    this.callback = callback;

    this.setIndeterminate(true);
    this.setCancelable(false);
    setDialogEnabled(dialogEnabled);
  }

  @Override
  protected final void onPreExecute() {
    super.onPreExecute();
  }

  @Override
  protected final Boolean doInBackground(Object... params) {
    // Without a network, refreshAll is not called and FALSE is returned, which leads to onFailure.
    if (NetworkUtils.isNetworkAvailable(context)) {
      WeatherStore.refreshAll(context);

      // wait 2 seconds before returning
      try {
        // The pause delays the result by 2000 ms after the refresh. An interruption only prints
        // the stack trace, and TRUE is still returned.
        Thread.sleep(2000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }

      return Boolean.TRUE;
    } else {
      return Boolean.FALSE;
    }
  }

  @Override
  protected final void onPostExecute(Boolean result) {

    // The result is always TRUE or FALSE from doInBackground, so the unboxing cannot meet null. A
    // null callback skips reporting.
    if (result) {
      if (callback != null) {
        callback.onSuccess(result);
      }
    } else {
      if (callback != null) {
        callback.onFailure(result);
      }
    }

    // The callbacks run before the superclass's onPostExecute.
    super.onPostExecute(result);
  }

  public interface TaskCallback {
    void onSuccess(Boolean result);

    void onFailure(Boolean result);
  }
}
