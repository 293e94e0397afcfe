/*
 * Sends one encrypted form POST and returns the decrypted reply text. doInBackground draws a
 * random 16-character key, encrypts the caller's payload with AesUtils under it, encrypts the key
 * with RsaUtils, and posts both as key and paramd. Stored ETag and Last-Modified values are sent
 * as conditional headers and refreshed from each response, and useEtag chooses between the holiday
 * pair and the holiday-description pair. The reply must be JSON carrying ret, data and key, and
 * its key decrypts to JSON whose value decrypts data. onPostExecute hands the plaintext to
 * onSuccess, or calls onFailure when the result is null.
 */
package com.rallevel.calendar.config;

import android.content.Context;
import android.os.AsyncTask;

import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.account.crypto.AesUtils;
import com.rallevel.calendar.account.crypto.RandomUtils;
import com.rallevel.calendar.account.crypto.RsaUtils;
import com.rallevel.calendar.weather.util.StringUtils;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class EncryptedRequestTask extends AsyncTask<Object, Void, String> {
    private final static okhttp3.MediaType MEDIA_TYPE = okhttp3.MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    private Callback callback;
    private Context context;

    /**
     * Picks which stored validator pair is sent and overwritten: true uses the holiday ETag and
     * Last-Modified, false uses the holiday-description ones.
     */
    boolean useEtag = false;

    public interface Callback {
        void onSuccess(String  result);
        void onFailure();
    }

    public EncryptedRequestTask(Context context, boolean useEtag, Callback callback) {
        this.context = context;
        this.callback = callback;
        this.useEtag = useEtag;
    }

    /**
     * Builds key=<key>&paramd=<param>; neither value is URL-encoded here.
     */
    private String buildBody(String key, String param) {
        StringBuilder post = new StringBuilder();
        post.append("key").append("=").append(key)
                .append("&")
                .append("paramd").append("=").append(param);
        return post.toString();
    }

    @Override
    protected final String doInBackground(Object... params) {
        try {
            String url = (String) params[0];
            String param = (String) params[1];

            // A new key per call encrypts only the outgoing payload; the reply is decrypted with a
            // key the server returns.
            String key = RandomUtils.randomAlphanumeric(16);
            String paramd = AesUtils.encrypt(param, key);
            String keyEnc = RsaUtils.encryptLong(key);

            // A fresh client per request, with 10-second connect and read limits and 30 seconds
            // for writing the body.
            okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();
            builder.connectTimeout(10, TimeUnit.SECONDS);
            builder.readTimeout(10, TimeUnit.SECONDS);
            builder.writeTimeout(30, TimeUnit.SECONDS);
            okhttp3.OkHttpClient client = builder.build();

            CalendarPreferences calendarPrefs = new CalendarPreferences(context);

            String requestBody = buildBody(keyEnc, paramd);
            RequestBody body = RequestBody.create(MEDIA_TYPE, requestBody);
            Request request;
            if (this.useEtag) {
                // Conditional headers are added only when a stored ETag exists; the stored
                // Last-Modified value is sent alongside it unchanged.
                if (StringUtils.isEmpty(calendarPrefs.getHolEtag())) {
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(url);
                    requestBuilder.post(body);
                    request = requestBuilder.build();
                } else {
                    String etag = calendarPrefs.getHolEtag();
                    String lastModified = calendarPrefs.getHolLastModified();
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.addHeader("If-None-Match", etag);
                    requestBuilder.addHeader("If-Modified-Since", lastModified);
                    requestBuilder.url(url);
                    requestBuilder.post(body);
                    request = requestBuilder.build();
                }
            } else {
                if (StringUtils.isEmpty(calendarPrefs.getHolDescEtag())) {
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(url);
                    requestBuilder.post(body);
                    request = requestBuilder.build();
                } else {
                    String etag1 = calendarPrefs.getHolDescEtag();
                    String lastModified1 = calendarPrefs.getHolDescLastModified();
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.addHeader("If-None-Match", etag1);
                    requestBuilder.addHeader("If-Modified-Since", lastModified1);
                    requestBuilder.url(url);
                    requestBuilder.post(body);
                    request = requestBuilder.build();
                }
            }
            Response response = client.newCall(request).execute();

            String resultStr = response.body().string();

            if (response != null) {
                // The validators are replaced by this response's headers whatever the status code;
                // response.header returns null when a header is absent.
                if (this.useEtag) {
                    calendarPrefs.setHolEtag(response.header("ETag"));
                    calendarPrefs.setHolLastModified(response.header("Last-Modified"));
                } else {
                    calendarPrefs.setHolDescEtag(response.header("ETag"));
                    calendarPrefs.setHolDescLastModified(response.header("Last-Modified"));
                }
            }

            // An empty body, as a 304 Not Modified reply normally has, skips decoding, and the
            // method returns null.
            if (!StringUtils.isEmpty(resultStr)) {
                JSONObject obj = new JSONObject(resultStr);
                // All three members must be present; otherwise the reply counts as a failure and
                // null is returned.
                if (obj.has("ret") && obj.has("data") && obj.has("key")) {
                    String dataEnc = obj.getString("data");
                    String keyEnc1 = obj.getString("key");

                    String keyStr = RsaUtils.decryptString(keyEnc1);

                    // The decrypted key field is itself JSON; its value member is the key passed
                    // to AesUtils.decrypt for the data field.
                    JSONObject keyObj = new JSONObject(keyStr);
                    String key1 = "";
                    if (keyObj.has("value")) {
                        key1 = keyObj.getString("value");
                    }

                    String data = AesUtils.decrypt(dataEnc, key1);
                    return data;
                }
            }

        } catch (Exception e) {
            // Network, JSON and decryption errors all end here and produce null, which becomes
            // onFailure.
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
