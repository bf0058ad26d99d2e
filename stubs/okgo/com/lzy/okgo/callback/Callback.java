/*
 * Stand-in for the OkGo HTTP library's callback base type, written for this project: turns the
 * reply body into the callback's type and receives the outcome on the main thread. onSuccess is
 * called for an HTTP 2xx reply, onError for any other reply or a failed connection.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class Callback<T> {

    public abstract T convertResponse(String body) throws Exception;

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
    }
}
