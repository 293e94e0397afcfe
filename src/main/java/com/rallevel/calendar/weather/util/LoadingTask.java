/*
 * Runs doInBackground on a new thread while an optional ProgressDialog is shown. The result is
 * then delivered to onPostExecute through a Handler on the thread that created the task. execute
 * calls onPreExecute synchronously, so it belongs on that same thread. The setters return this for
 * chaining and take effect only if called before execute.
 */
package com.rallevel.calendar.weather.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.rallevel.calendar.R;

/**
 * 类似asynctask，采用diaglog进行阻塞活进度指示，进度信息需要請参照onProgressUpdate方法
 *
 */
public abstract class LoadingTask<Params, Progress, Result> {

    private ProgressDialog progressDialog;
    /**
     * With the no-argument constructor, the Handler binds to the Looper of the thread that
     * constructs the task. what 1 carries the Result, and what 2 carries a Progress array.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Result obj = (Result) msg.obj;
                    onPostExecute(obj);
                    break;
                case 2:
                    Progress[] o = (Progress[]) ((Object[]) msg.obj);
                    onProgressUpdate(o);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Holds the arguments of the latest execute call for subclasses to read.
     */
    Params[] params;
    private boolean dialogEnabled = true;
    private Context context;

    public LoadingTask(Context context) {
        progressDialog = new ProgressDialog(context, R.style.dialog_black);
        this.context = context;
    }

    public void execute(final Params... _params) {
        this.params = _params;
        onPreExecute();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If this throws, the thread ends without sending a message. onPostExecute then
                // never runs and the dialog stays shown.
                Result doInBackground = doInBackground(_params);
                Message msg = new Message();
                msg.obj = doInBackground;
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }).start();
    }

    public LoadingTask<Params, Progress, Result> setCancelable(Boolean cancelable) {
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public LoadingTask<Params, Progress, Result> setMessage(int messageId) {
        progressDialog.setMessage(context.getString(messageId));
        return this;
    }

    public LoadingTask<Params, Progress, Result> setIndeterminate(boolean indeterminate) {
        progressDialog.setIndeterminate(indeterminate);
        return this;
    }

    public LoadingTask<Params, Progress, Result> setDialogEnabled(boolean enable) {
        this.dialogEnabled = enable;
        return this;
    }

    public Context getContext2() {
        return context;
    }

    protected void onPreExecute() {
        try {
            // Only an Activity context can host the dialog window. BadTokenException, which is
            // thrown when the window cannot be added, is caught and only printed.
            if (dialogEnabled && context instanceof Activity) {
                progressDialog.show();
            }
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    protected void onPostExecute(final Result result) {
        if (dialogEnabled && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * By default this dismisses the dialog just as onPostExecute does; subclasses override it to
     * report progress.
     */
    protected void onProgressUpdate(Progress... progress) {
        if (dialogEnabled && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected abstract Result doInBackground(Params... paramsss);
}
