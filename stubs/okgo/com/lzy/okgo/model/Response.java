/*
 * Stand-in for the OkGo HTTP library's Response, written for this project: what a callback is
 * handed. body is the converted reply body of a successful request, null otherwise; message is
 * the HTTP reason phrase, or for a failure a text that tells what went wrong and is never null.
 */
package com.lzy.okgo.model;

public class Response<T> {

    private final T body;
    private final String message;

    public Response(T body, String message) {
        this.body = body;
        this.message = message;
    }

    public T body() {
        return body;
    }

    public String message() {
        return message;
    }
}
