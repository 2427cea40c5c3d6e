// Stand-in for Novate (not served): an HTTP client over OkHttp 3 with a base URL, fixed headers, optional in-memory
// cookies and logging; GET/DELETE send the parameters as a query, POST/PUT as a form; results come on the main looper.
package com.tamic.novate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Novate {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final OkHttpClient client;
    private final HttpUrl baseUrl;
    private final Map<String, String> headers;

    private Novate(Builder builder) {
        OkHttpClient.Builder b = new OkHttpClient.Builder().connectTimeout(builder.connectTimeout, TimeUnit.SECONDS);
        if (builder.cookie) {
            b.cookieJar(new CookieJar() {
                private final Map<String, List<Cookie>> store = new HashMap<>();

                @Override
                public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    store.put(url.host(), cookies);
                }

                @Override
                public synchronized List<Cookie> loadForRequest(HttpUrl url) {
                    List<Cookie> cookies = store.get(url.host());
                    return cookies != null ? cookies : new ArrayList<Cookie>();
                }
            });
        }
        if (builder.log) {
            b.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    Response response = chain.proceed(request);
                    Log.d("Novate", request.method() + " " + request.url() + " -> " + response.code());
                    return response;
                }
            });
        }
        client = b.build();
        baseUrl = HttpUrl.get(builder.baseUrl);
        headers = builder.headers;
    }

    public void get(String url, Map<String, Object> parameters, BaseSubscriber<ResponseBody> subscriber) {
        call("GET", url, parameters, null, subscriber);
    }

    public void delete(String url, Map<String, Object> parameters, BaseSubscriber<ResponseBody> subscriber) {
        call("DELETE", url, parameters, null, subscriber);
    }

    public void post(String url, Map<String, Object> parameters, BaseSubscriber<ResponseBody> subscriber) {
        call("POST", url, null, form(parameters), subscriber);
    }

    public void put(String url, Map<String, Object> parameters, BaseSubscriber<ResponseBody> subscriber) {
        call("PUT", url, null, form(parameters), subscriber);
    }

    /** POSTs the body as it is (e.g. a multipart upload). */
    public void upload(String url, RequestBody body, BaseSubscriber<ResponseBody> subscriber) {
        call("POST", url, null, body, subscriber);
    }

    private static RequestBody form(Map<String, Object> parameters) {
        FormBody.Builder form = new FormBody.Builder();
        if (parameters != null) {
            for (Map.Entry<String, Object> p : parameters.entrySet()) {
                if (p.getValue() != null) {
                    form.add(p.getKey(), String.valueOf(p.getValue()));
                }
            }
        }
        return form.build();
    }

    private void call(String method, String url, Map<String, Object> query, RequestBody body, final BaseSubscriber<ResponseBody> subscriber) {
        HttpUrl.Builder u = baseUrl.resolve(url).newBuilder();
        if (query != null) {
            for (Map.Entry<String, Object> p : query.entrySet()) {
                if (p.getValue() != null) {
                    u.addQueryParameter(p.getKey(), String.valueOf(p.getValue()));
                }
            }
        }
        Request.Builder request = new Request.Builder().url(u.build()).method(method, body);
        for (Map.Entry<String, String> h : headers.entrySet()) {
            if (h.getValue() != null) {
                request.header(h.getKey(), h.getValue());
            }
        }
        // The call is enqueued on OkHttp's own threads and the result is posted to the main
        // looper, whereas the library routes requests through Retrofit and RxJava.
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(subscriber, null, new Throwable(-1, e.getMessage(), null));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful()) {
                        deliver(subscriber, ResponseBody.create(body.contentType(), body.bytes()), null);
                    } else {
                        deliver(subscriber, null, new Throwable(response.code(), response.message(), body.string()));
                    }
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }

    private static void deliver(final BaseSubscriber<ResponseBody> subscriber, final ResponseBody body, final Throwable error) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    subscriber.onError(error);
                } else {
                    subscriber.onNext(body);
                }
            }
        });
    }

    public static class Builder {
        private int connectTimeout = 10;
        private String baseUrl;
        private final Map<String, String> headers = new HashMap<>();
        private boolean cookie;
        private boolean log;

        /**
         * The context is ignored here, whereas the library uses it to set up its disk cache and
         * cookie storage.
         */
        public Builder(Context context) {
        }

        public Builder connectTimeout(int seconds) {
            connectTimeout = seconds;
            return this;
        }

        public Builder baseUrl(String url) {
            baseUrl = url;
            return this;
        }

        public Builder addHeader(Map<String, String> headers) {
            this.headers.putAll(headers);
            return this;
        }

        /** Keeps the cookies the server sets, in memory, per host. */
        public Builder addCookie(boolean enabled) {
            cookie = enabled;
            return this;
        }

        public Builder addLog(boolean enabled) {
            log = enabled;
            return this;
        }

        public Novate build() {
            return new Novate(this);
        }
    }
}
