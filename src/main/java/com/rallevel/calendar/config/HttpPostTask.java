package com.rallevel.calendar.config;

import android.content.Context;
import android.os.AsyncTask;

import com.rallevel.calendar.weather.util.StringUtils;

import g.a0;
import g.b0;
import g.c0;

import java.util.concurrent.TimeUnit;

/**
 * Returns the body only for a successful status with non-empty content; everything else yields
 * null and onFailure.
 */
public class HttpPostTask extends AsyncTask<Object, Void, String> {
    public final static g.v MEDIA_TYPE = g.v.c("application/x-www-form-urlencoded; charset=utf-8");

    private Callback callback;

    public interface Callback {
        void onSuccess(String  result);
        void onFailure();
    }

    /**
     * Timeouts in seconds; the shorter constructor keeps 10, 10 and 15.
     */
    int connectTimeout = 10;
    int readTimeout = 10;
    int writeTimeout = 15;

    boolean formEncoded = true;

    public HttpPostTask(Context context, Callback callback, boolean formEncoded) {
        this.callback = callback;
        this.formEncoded = formEncoded;
    }

    public HttpPostTask(Context context, Callback callback, boolean formEncoded, int connectTimeout, int readTimeout, int writeTimeout) {
        this.callback = callback;
        this.formEncoded = formEncoded;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.writeTimeout = writeTimeout;
    }

    @Override
    protected final String doInBackground(Object... params) {
        try {
            String url = (String) params[0];
            String requestBody = (String) params[1];

            g.x.b_2 builder = new g.x.b_2();
            builder.d(connectTimeout, TimeUnit.SECONDS);
            builder.k(readTimeout, TimeUnit.SECONDS);
            builder.h(writeTimeout, TimeUnit.SECONDS);
            g.x client = builder.b();

            a0 request;
            if (formEncoded) {
                b0 body = b0.create(MEDIA_TYPE, requestBody);
                a0.b_2 requestBuilder = new a0.b_2();
                requestBuilder.n(url);
                requestBuilder.l(body);
                request = requestBuilder.g();
            } else {
                a0.b_2 requestBuilder = new a0.b_2();
                requestBuilder.n(url + requestBody);
                request = requestBuilder.g();
            }
            c0 response = client.r(request).b();

            // A non-successful status only logs the code and ends in null.
            if (response.S()) {
                String resultStr = response.L().string();
                if (!StringUtils.isEmpty(resultStr)) {
                    return resultStr;
                }
            } else  {
                System.out.println("@@@@ response.code() is  " + response.N());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected final void onPostExecute(String result) {
        if (result != null) {
            if (callback != null) {
                callback.onSuccess(result);
            }
        } else  {
            if (callback != null) {
                callback.onFailure();
            }
        }
        super.onPostExecute(result);
    }
}
