/*
 * Stand-in for the OkGo HTTP library (com.lzy.okgo), written for this project from its one
 * caller, AgentRukuDetailActivity.submitBarcode. The library itself is not served by the package
 * registries. Only post is provided; it needs no set-up call first.
 */
package com.lzy.okgo;

import com.lzy.okgo.request.PostRequest;

public class OkGo {

    private OkGo() {
    }

    /**
     * A form-encoded POST to url, sent when execute is called.
     */
    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<T>(url);
    }
}
