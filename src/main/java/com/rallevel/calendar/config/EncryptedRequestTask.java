package com.rallevel.calendar.config;

import android.content.Context;
import android.os.AsyncTask;

import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AesCipher;
import com.rallevel.calendar.utils.RandomUtils;
import com.rallevel.calendar.utils.RsaCrypto;
import com.rallevel.calendar.weather.util.StringUtils;

import g.a0;
import g.b0;
import g.c0;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Posts an encrypted form and returns the decrypted "data" field, or null on any failure;
 * conditional-request headers are cached per mode.
 */
public class EncryptedRequestTask extends AsyncTask<Object, Void, String> {
    private final static g.v MEDIA_TYPE = g.v.c("application/x-www-form-urlencoded; charset=utf-8");

    private Callback callback;
    private Context context;

    /**
     * Selects the stored header pair: true uses the Hol ETag/Last-Modified, false the HolDesc
     * pair.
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
            // params[0] is the URL and params[1] the plaintext; a missing or non-string entry
            // throws and the result is null.
            String url = (String) params[0];
            String param = (String) params[1];

            // A fresh 16-character random key encrypts each payload, and that key is sent
            // RSA-encrypted.
            String key = RandomUtils.randomAlphanumeric(16);
            String paramd = AesCipher.encrypt(param, key);
            String keyEnc = RsaCrypto.encryptLong(key);

            g.x.b_2 builder = new g.x.b_2();
            builder.d(10, TimeUnit.SECONDS);
            builder.k(10, TimeUnit.SECONDS);
            builder.h(30, TimeUnit.SECONDS);
            g.x client = builder.b();

            CalendarPreferences calendarPrefs = new CalendarPreferences(context);

            String requestBody = buildBody(keyEnc, paramd);
            b0 body = b0.create(MEDIA_TYPE, requestBody);
            a0 request;
            if (this.useEtag) {
                // Conditional headers are sent only when an ETag is stored; the Last-Modified
                // value goes along with it.
                if (StringUtils.isEmpty(calendarPrefs.getHolEtag())) {
                    a0.b_2 requestBuilder = new a0.b_2();
                    requestBuilder.n(url);
                    requestBuilder.l(body);
                    request = requestBuilder.g();
                } else {
                    String etag = calendarPrefs.getHolEtag();
                    String lastModified = calendarPrefs.getHolLastModified();
                    a0.b_2 requestBuilder = new a0.b_2();
                    requestBuilder.f("If-None-Match", etag);
                    requestBuilder.f("If-Modified-Since", lastModified);
                    requestBuilder.n(url);
                    requestBuilder.l(body);
                    request = requestBuilder.g();
                }
            } else {
                if (StringUtils.isEmpty(calendarPrefs.getHolDescEtag())) {
                    a0.b_2 requestBuilder = new a0.b_2();
                    requestBuilder.n(url);
                    requestBuilder.l(body);
                    request = requestBuilder.g();
                } else {
                    String etag1 = calendarPrefs.getHolDescEtag();
                    String lastModified1 = calendarPrefs.getHolDescLastModified();
                    a0.b_2 requestBuilder = new a0.b_2();
                    requestBuilder.f("If-None-Match", etag1);
                    requestBuilder.f("If-Modified-Since", lastModified1);
                    requestBuilder.n(url);
                    requestBuilder.l(body);
                    request = requestBuilder.g();
                }
            }
            c0 response = client.r(request).b();

            String resultStr = response.L().string();

            if (response != null) {
                if (this.useEtag) {
                    // Every response replaces the stored ETag and Last-Modified for the active
                    // mode.
                    calendarPrefs.setHolEtag(response.P("ETag"));
                    calendarPrefs.setHolLastModified(response.P("Last-Modified"));
                } else {
                    calendarPrefs.setHolDescEtag(response.P("ETag"));
                    calendarPrefs.setHolDescLastModified(response.P("Last-Modified"));
                }
            }

            if (!StringUtils.isEmpty(resultStr)) {
                JSONObject obj = new JSONObject(resultStr);
                // Only a reply carrying ret, data and key is decrypted; any other reply gives
                // null.
                if (obj.has("ret") && obj.has("data") && obj.has("key")) {
                    String dataEnc = obj.getString("data");
                    String keyEnc1 = obj.getString("key");

                    // The returned key decrypts to JSON whose "value" field is the AES key for
                    // data.
                    String keyStr = RsaCrypto.decryptWithPublicKey(keyEnc1);

                    JSONObject keyObj = new JSONObject(keyStr);
                    String key1 = "";
                    if (keyObj.has("value")) {
                        key1 = keyObj.getString("value");
                    }

                    String data = AesCipher.decrypt(dataEnc, key1);
                    return data;
                }
            }

        } catch (Exception e) {
            // Any failure, including a non-JSON body, falls through to null and so to onFailure.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected final void onPostExecute(String result) {
        // Runs on the main thread; null goes to onFailure, and a missing callback is skipped.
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
