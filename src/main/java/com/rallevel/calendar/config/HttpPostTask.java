/*
 * Performs one HTTP request in the background and passes the response text to Callback. params[0]
 * is the URL, and params[1] is either a form-encoded POST body or, when formEncoded is false, a
 * suffix appended to the URL for a plain GET. Only a 2xx reply with a non-empty body produces a
 * result; every other outcome, including exceptions, ends in onFailure.
 */
package com.rallevel.calendar.config;

import android.content.Context;
import android.os.AsyncTask;

import com.rallevel.calendar.weather.util.StringUtils;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.util.concurrent.TimeUnit;

public class HttpPostTask extends AsyncTask<Object, Void, String> {
    public final static okhttp3.MediaType MEDIA_TYPE = okhttp3.MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    private Callback callback;

    public interface Callback {
        void onSuccess(String  result);
        void onFailure();
    }

    /**
     * Timeouts in seconds; the six-argument constructor replaces these defaults of 10, 10 and 15.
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

            okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();
            builder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
            builder.readTimeout(readTimeout, TimeUnit.SECONDS);
            builder.writeTimeout(writeTimeout, TimeUnit.SECONDS);
            okhttp3.OkHttpClient client = builder.build();

            Request request;
            if (formEncoded) {
                RequestBody body = RequestBody.create(MEDIA_TYPE, requestBody);
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(url);
                requestBuilder.post(body);
                request = requestBuilder.build();
            } else {
                Request.Builder requestBuilder = new Request.Builder();
                // The suffix is joined as is, so a url ending in /list with "?page=2" requests
                // /list?page=2; no separator or encoding is added.
                requestBuilder.url(url + requestBody);
                request = requestBuilder.build();
            }
            Response response = client.newCall(request).execute();

            // isSuccessful means a 200-299 status; other codes are logged and the response is
            // closed, giving null.
            if (response.isSuccessful()) {
                String resultStr = response.body().string();
                // An empty body counts as failure, just like an error status.
                if (!StringUtils.isEmpty(resultStr)) {
                    return resultStr;
                }
            } else  {
                System.out.println("@@@@ response.code() is  " + response.code());
                response.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected final void onPostExecute(String result) {
        // doInBackground returns only null or a non-empty body, so onSuccess never sees an empty
        // string.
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
