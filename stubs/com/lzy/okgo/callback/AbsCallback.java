// Stand-in for OkGo's callback base (not served): convertResponse runs on OkHttp's thread,
// onSuccess and onError on the main thread.
package com.lzy.okgo.callback;

import okhttp3.Response;

/**
 * This stub's onSuccess receives only the converted body, while OkGo's callbacks also hand over
 * details of the response.
 */
public abstract class AbsCallback<T> {

    public abstract T convertResponse(Response response) throws Exception;

    public abstract void onSuccess(T body);

    public void onError(Exception e) {
    }
}
