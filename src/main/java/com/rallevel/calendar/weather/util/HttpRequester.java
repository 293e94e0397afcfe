package com.rallevel.calendar.weather.util;

import g.a0;
import g.b0;
import g.c0;
import g.m;
import g.n;
import g.q;
import g.t;
import g.v;
import g.x;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 网络请求帮助类
 */
public class HttpRequester {

    private static final v jsonMediaType = v.c("application/json; charset=utf-8");

    private static HttpRequester instance;  // 单实例
    private x client; // http 客户端

    private HttpRequester() {
        x.b_2 builder = new x.b_2();
        builder.d(30, TimeUnit.SECONDS);
        builder.h(30, TimeUnit.SECONDS);
        builder.k(30, TimeUnit.SECONDS);
        builder.f(new n() {
            private final HashMap<t, List<m>> cookieStore
                    = new HashMap<t, List<m>>();
            @Override
            public void b(t url, List<m> cookies) {
                cookieStore.put(url, cookies);
            }
            @Override
            public List<m> a(t url) {
                return null;
            }
        });
        client = new x();
    }

    /**
     * 获得HttpRequester单实例
     *
     * @return
     */
    public static HttpRequester getInstance() {
        // Creates the instance lazily on first use. The lock stops two threads that arrive
        // together from both constructing it.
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
    private a0 buildRequest(String url, HttpParam[] params) {
        // Null params produce an empty form body rather than no body.
        if (params == null) {
            params = new HttpParam[0];
        }
        q.b_2 formBuilder = new q.b_2();
        // Fields are added in array order.
        for (HttpParam p : params) {
            formBuilder.a(p.name, p.value);
        }
        q body = formBuilder.b();
        a0.b_2 builder = new a0.b_2();
        builder.n(url);
        builder.l(body);
        return builder.g();
    }

    /**
     * 执行请求
     *
     * @param request
     * @return 请求返回的值
     * @throws IOException
     */
    private String execute(a0 request) throws IOException {
        c0 response = client.r(request).b();
        // For any response where S() is false, the body is not read and an IOException with the
        // response text is thrown instead.
        if (!response.S()) {
            throw new IOException("Unexpected code " + response);
        }
        return response.L().string();
    }

    /**
     * 同步的get请求
     *
     * @param url
     * @return json字符串
     * @throws IOException
     */
    private String fetchGet(String url) throws IOException {
        a0.b_2 builder = new a0.b_2();
        builder.n(url);
        a0 request = builder.g();
        return execute(request);
    }


    /**
     * map参数转换成HttpParam数组
     *
     * @param map
     * @return 参数数组
     */
    private HttpParam[] toParams(Map<String, String> map) {
        // A null map gives zero parameters. Order follows the map's iteration order, which a
        // HashMap does not define.
        if (map == null) {
            return new HttpParam[0];
        }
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
        // The static entry points all go through the shared singleton.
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
        String name;
        String value;

        public HttpParam(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * Converts the map to a form body and sends it through the shared client.
     */
    private String postParams(String url, Map<String, String> params) throws IOException {
        HttpParam[] p = toParams(params);
        a0 request = buildRequest(url, p);
        return execute(request);
    }

    /**
     * Builds a new client on every call instead of using the singleton. It applies the same status
     * check as execute.
     */
    public static String postJson(String url, String content) throws IOException {
        x httpClient = new x();
        b0 body = b0.create(jsonMediaType, content);
        a0.b_2 builder = new a0.b_2();
        builder.n(url);
        builder.l(body);
        c0 respons = httpClient.r(builder.g()).b();
        if (!respons.S()) {
            throw new IOException("Unexpected code " + respons);
        }
        return respons.L().string();
    }

}
