/*
 * Runs ConstellationLoader.download off the main thread and reports a boolean outcome through
 * Callback. The optional progress dialog is created and shown by the constructor, before execute
 * is called, and cancelled in onPostExecute. A true result goes to onSuccess and false goes to
 * onError.
 */
package com.rallevel.calendar.config;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.rallevel.calendar.R;
import com.rallevel.calendar.alarm2.ConstellationLoader;

public class AstroDateLoadTask extends AsyncTask<Object, Void, Boolean> {

    Callback callback;
    private ProgressDialog progressDialog;
    private Context context;
    boolean showProgress = false;

    public interface Callback {
        void onSuccess(Boolean result);
        void onError();
    }

    /**
     * Must run on a thread that may show UI, because the dialog appears here rather than in
     * onPreExecute.
     */
    public AstroDateLoadTask(Context context, boolean showProgress, Callback callback) {
        this.context = context;
        this.callback = callback;
        this.showProgress = showProgress;
        if (showProgress) {
            this.progressDialog = new ProgressDialog(context, R.style.dialog_black);
            this.progressDialog.setMessage(context.getResources().getString(R.string.get_xingzuo_date_waiting));
            this.progressDialog.show();
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected final Boolean doInBackground(Object... params) {
        try {
            // Fixed one-second pause before loading; an interrupt is only logged and loading
            // continues.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            // Expects params[0] as the sign mark String and params[1] as an Integer type; a
            // missing or mistyped argument throws and is reported as false.
            String xzMark = (String) params[0];
            int type = (Integer) params[1];
            return ConstellationLoader.download(context, xzMark, type);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        if (showProgress && this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.cancel();
        }
        if (result) {
            if (callback != null) {
                callback.onSuccess(result);
            }
        } else  {
            if (callback != null) {
                callback.onError();
            }
        }
        super.onPostExecute(result);
    }

}
