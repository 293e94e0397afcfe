/*
 * Performs HTTP GET requests through one lazily built OkHttp client and delivers the outcome on
 * the Android main thread. A caller passes a URL and an anonymous JsonCallback subclass whose
 * constructor captures its type argument. The body is read on OkHttp's worker thread and either
 * handed over as raw text or parsed by Gson into that type. The result or exception is then posted
 * through a main-looper Handler. The client, Gson and Handler are shared by all requests.
 */
package com.rallevel.calendar.account.crypto;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

/**
 * 封装OkHttp的GET请求，结果在主线程回调。
 */
public class JsonHttpClient {
    /**
     * Built by getInstance on first use, so every request shares one client with these timeouts.
     */
    private static JsonHttpClient instance;
    private OkHttpClient client;
    private Gson gson;
    private Handler handler;

    private JsonHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(10, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        client = builder.build();

        gson = new Gson();
        // Main looper, so onSuccess and onError run on the UI thread, not on OkHttp's callback
        // thread.
        handler = new Handler(Looper.getMainLooper());
    }

    public static void get(String url, JsonCallback responseHandler) {
        JsonHttpClient.getInstance().requestGet(url, responseHandler);
    }

    private void requestGet(String url, JsonCallback responseHandler) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();
        enqueue(responseHandler, request);
    }

    private void enqueue(final JsonCallback callback, Request request) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyError(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-2xx status closes the response and throws, so the catch below reports
                    // it through onError with the code in the message.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response.code());
                    }
                    // string() reads the whole body and closes it; the identity test below works
                    // because canonicalize leaves a plain Class such as String.class unchanged.
                    String data = response.body().string();
                    // 回调类型为String时直接返回原始文本
                    if (callback.type == String.class) {
                        notifySuccess(callback, data);
                    } else {
                        Object result = JsonHttpClient.this.gson.fromJson(data, callback.type);
                        notifySuccess(callback, result);
                    }
                } catch (Exception e) {
                    // Also reached on Gson parse errors and when callback is null, since reading
                    // its type throws; notifyError then skips the null callback.
                    notifyError(callback, e);
                }
            }
        });
    }

    private static synchronized JsonHttpClient getInstance() {
        if (instance == null) {
            instance = new JsonHttpClient();
        }
        return instance;
    }

    private void notifyError(final JsonCallback callback, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    private void notifySuccess(final JsonCallback callback, final Object o) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(o);
                }
            }
        });
    }

    public static abstract class JsonCallback<T> {

        Type type;

        public JsonCallback() {
            // For new JsonCallback<List<Item>>() {}, getClass() is the anonymous subclass and its
            // generic superclass carries List<Item>; a subclass declared without a type argument
            // throws instead.
            type = resolveType(getClass());
        }

        static Type resolveType(Class<?> subclass) {
            Type superclass = subclass.getGenericSuperclass();
            if (superclass instanceof Class) {
                throw new RuntimeException("Missing type parameter.");
            } else {
                ParameterizedType parameterized = (ParameterizedType) superclass;
                return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
            }
        }

        public abstract void onSuccess(T result);

        public abstract void onError(Exception e);
    }

}
