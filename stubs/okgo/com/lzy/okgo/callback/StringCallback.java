/*
 * Stand-in for the OkGo HTTP library's StringCallback, written for this project: hands the reply
 * body over as a String.
 */
package com.lzy.okgo.callback;

public abstract class StringCallback extends Callback<String> {

    @Override
    public String convertResponse(String body) {
        return body;
    }
}
