/*
 * Sends a string to a server URL on a background thread under hybrid encryption and hands the
 * decrypted reply to a listener on the main thread. The content is AES-encrypted with a random key
 * that is itself RSA-encrypted; the reply's key field RSA-decrypts to JSON whose value is the AES
 * key for its data field. Any failure or incomplete reply yields null, which becomes onFailure.
 */
package com.rallevel.calendar.accounts.entities;

import android.content.Context;
import android.os.AsyncTask;

import com.rallevel.calendar.account.crypto.AesUtils;
import com.rallevel.calendar.account.crypto.RandomUtils;
import com.rallevel.calendar.account.crypto.RsaUtils;
import com.rallevel.calendar.weather.util.StringUtils;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class EncryptedPostTask extends AsyncTask<Object, Void, String> {

    private ResultListener listener;
    private static final MediaType MEDIA_TYPE_FORM
            = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    public EncryptedPostTask(Context context, ResultListener listener) {
        this.listener = listener;
    }

    private String buildBody(String encryptedKey, String encryptedData) {
        return "key=" + encryptedKey + "&paramd=" + encryptedData;
    }

    @Override
    protected final String doInBackground(Object... params) {
        try {
            // Expects execute(url, content) with both as Strings; a missing or wrongly typed
            // argument throws inside the try and ends as null.
            String serverUrl = (String) params[0];
            String content = (String) params[1];
            // A fresh 16-character key for each request; only its RSA-encrypted form goes to the
            // server.
            String randomStr = RandomUtils.randomAlphanumeric(16);
            String encryptedData = AesUtils.encrypt(content, randomStr);
            String encryptedKey = RsaUtils.encryptLong(randomStr);
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            // A new client for each call, with 10-second connect and read timeouts and a 30-second
            // write timeout.
            clientBuilder.connectTimeout(10, TimeUnit.SECONDS);
            clientBuilder.readTimeout(10, TimeUnit.SECONDS);
            clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
            OkHttpClient okHttpClient = clientBuilder.build();
            // Two form fields, key=<RSA output>&paramd=<AES output>, joined exactly as produced.
            String bodyString = buildBody(encryptedKey, encryptedData);
            RequestBody body = RequestBody.create(MEDIA_TYPE_FORM, bodyString);
            Request.Builder builder = new Request.Builder();
            builder.url(serverUrl);
            builder.post(body);
            Request request = builder.build();
            // Reads the whole reply body; the status code is not examined, so any body goes
            // through the checks below.
            String string = okHttpClient.newCall(request).execute().body().string();
            String result = null;
            if (!StringUtils.isEmpty(string)) {
                JSONObject jsonObject = new JSONObject(string);
                // ret is only checked for presence; if any of the three keys is missing, result
                // stays null and the listener gets onFailure.
                if (jsonObject.has("ret") && jsonObject.has("data") && jsonObject.has("key")) {
                    String data = jsonObject.getString("data");
                    String key = RsaUtils.decryptString(jsonObject.getString("key"));
                    JSONObject keyJson = new JSONObject(key);
                    String keyStr = keyJson.has("value") ? keyJson.getString("value") : "";
                    result = AesUtils.decrypt(data, keyStr);
                }

            }
            return result;
        } catch (Exception exception) {
            // Network, JSON, cast and crypto errors all end here and return null.
            exception.printStackTrace();
        }
        return null;
    }

    @Override
    protected final void onPostExecute(String response) {
        // Runs on the main thread; null means failure, while any non-null string, even an empty
        // one, counts as success.
        if (response != null) {
            if (listener != null) {
                listener.onSuccess(response);
            }
        } else {
            if (listener != null) {
                listener.onFailure();
            }
        }
        super.onPostExecute(response);
    }

    public interface ResultListener {
        void onSuccess(String result);

        void onFailure();
    }
}
