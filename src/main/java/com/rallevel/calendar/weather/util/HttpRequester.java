/*
 * Runs blocking HTTP calls through OkHttp and returns response bodies as strings. getText and
 * postForm go through one lazily created shared instance. Its client has 30-second timeouts and an
 * in-memory cookie store. postJson builds a new default client on every call, so it uses neither
 * those timeouts nor the stored cookies. On every path, a non-successful status closes the
 * response and throws IOException instead of returning a body.
 */
package com.rallevel.calendar.weather.util;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 网络请求帮助类
 */
public class HttpRequester {

    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile HttpRequester instance;  // 单实例
    private OkHttpClient client; // http 客户端

    private HttpRequester() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.cookieJar(new CookieJar() {
            // Keyed by the full HttpUrl, so cookies are sent back only to the exact URL that set
            // them, not to other paths on the same host. Each response replaces the stored list
            // for its URL.
            private final HashMap<HttpUrl, List<Cookie>> cookieStore
                    = new HashMap<HttpUrl, List<Cookie>>();
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                cookieStore.put(url, cookies);
            }
            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                List<Cookie> cookies = cookieStore.get(url);
                // An empty list means the request carries no cookies.
                return cookies != null ? cookies : new ArrayList<Cookie>();
            }
        });
        client = builder.build();
    }

    /**
     * 获得HttpRequester单实例
     *
     * @return
     */
    public static HttpRequester getInstance() {
        // The outer check avoids locking once the instance exists. The inner check stops two
        // threads that both saw null from each building a client.
        if (instance == null) {
            synchronized (HttpRequester.class) {
                if (instance == null) {
                    instance = new HttpRequester();
                }
            }
        }
        return instance;
    }

    /**
     * 建造请求
     *
     * @param url
     * @param params 参数
     * @return request请求
     */
    private Request buildRequest(String url, HttpParam[] params) {
        // A null array still produces a POST, with an empty form body.
        if (params == null) {
            params = new HttpParam[0];
        }
        FormBody.Builder formBuilder = new FormBody.Builder();
        for (HttpParam p : params) {
            // Entries are added in array order, and repeated names become separate form fields.
            formBuilder.add(p.name, p.value);
        }
        FormBody body = formBuilder.build();
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(body);
        return builder.build();
    }

    /**
     * 执行请求
     *
     * @param request
     * @return 请求返回的值
     * @throws IOException
     */
    private String execute(Request request) throws IOException {
        Response response = client.newCall(request).execute();
        // For any response where isSuccessful() is false, the body is not read and an IOException with the
        // response text is thrown instead.
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected code " + response);
        }
        // string() reads the whole body into memory and closes the response.
        return response.body().string();
    }

    /**
     * 同步的get请求
     *
     * @param url
     * @return json字符串
     * @throws IOException
     */
    private String fetchGet(String url) throws IOException {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();
        return execute(request);
    }


    /**
     * map参数转换成HttpParam数组
     *
     * @param map
     * @return 参数数组
     */
    private HttpParam[] toParams(Map<String, String> map) {
        if (map == null) {
            return new HttpParam[0];
        }
        // Fields follow the map's iteration order, so a HashMap gives no fixed order in the posted
        // form.
        HttpParam[] params = new HttpParam[map.size()];
        int i = 0;
        for (Map.Entry<String, String> item : map.entrySet()) {
            params[i] = new HttpParam(item.getKey(), item.getValue());
            i++;
        }
        return params;
    }

    /**
     * get请求
     *
     * @param url
     * @return 响应返回的字符串
     * @throws IOException
     */
    public static String getText(String url) throws IOException {
        // The first call creates the shared instance and its client.
        return getInstance().fetchGet(url);
    }

    /**
     * post请求
     *
     * @param url
     * @param params
     * @return 响应返回的字符串
     * @throws IOException
     */
    public static String postForm(String url, Map<String, String> params) throws IOException {
        return getInstance().postParams(url, params);
    }

    /**
     * 请求参数
     */
    public static class HttpParam {
        /**
         * Package-visible so that buildRequest can read the fields directly.
         */
        String name;
        String value;

        public HttpParam(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * A null map becomes an empty array, giving a POST with an empty form body.
     */
    private String postParams(String url, Map<String, String> params) throws IOException {
        HttpParam[] p = toParams(params);
        Request request = buildRequest(url, p);
        return execute(request);
    }

    public static String postJson(String url, String content) throws IOException {
        OkHttpClient httpClient = new OkHttpClient();
        // content is sent exactly as given, labelled as UTF-8 JSON; it is not checked to be valid
        // JSON.
        RequestBody body = RequestBody.create(jsonMediaType, content);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(body);
        Response respons = httpClient.newCall(builder.build()).execute();
        if (!respons.isSuccessful()) {
            respons.close();
            throw new IOException("Unexpected code " + respons);
        }
        return respons.body().string();
    }

}
