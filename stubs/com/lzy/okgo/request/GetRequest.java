// Stand-in for OkGo's GET request (not served): hands the request to OkHttp and delivers the result
// on the main thread; a reply other than 2xx is an error.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GetRequest {
    /**
     * All requests share one default OkHttpClient, so the timeouts and interceptors set up through
     * OkGo's own client play no part in this stub.
     */
    static final OkHttpClient client = new OkHttpClient();
    public final String url;

    public GetRequest(String url) {
        this.url = url;
    }

    // NO_CACHE, the only mode, keeps nothing
    public GetRequest cacheMode(CacheMode cacheMode) {
        return this;
    }

    /**
     * No start or finish callbacks fire here, unlike OkGo, which calls such hooks around every
     * request.
     */
    public <T> void execute(AbsCallback<T> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (response) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    T body = callback.convertResponse(response);
                    main.post(() -> callback.onSuccess(body));
                } catch (Exception e) {
                    main.post(() -> callback.onError(e));
                }
            }
        });
    }
}
