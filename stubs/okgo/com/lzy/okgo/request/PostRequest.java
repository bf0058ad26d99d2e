/*
 * Stand-in for the OkGo HTTP library's PostRequest, written for this project. execute posts the
 * params form-encoded (UTF-8) over plain http on a background thread through Apache HttpClient
 * and then runs the callback on the main thread: onSuccess with the body for an HTTP 2xx reply,
 * onError for any other status (message "HTTP <code> <reason>") or when the request fails
 * (message from the exception). The tag is kept with the request.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PostRequest<T> {

    private final String url;
    private Object tag;
    private HttpParams params = new HttpParams();

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public PostRequest<T> params(HttpParams params) {
        this.params = params;
        return this;
    }

    public void execute(final Callback<T> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response<T> result;
                boolean success;
                try {
                    result = post(callback);
                    success = true;
                } catch (Exception e) {
                    result = new Response<T>(null, e.getMessage() != null ? e.getMessage() : e.toString());
                    success = false;
                }
                final Response<T> response = result;
                final boolean ok = success;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            callback.onSuccess(response);
                        } else {
                            callback.onError(response);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Sends the request and returns the converted body; a reply other than 2xx is thrown as an
     * IOException. Null values are left out of the form.
     */
    private Response<T> post(Callback<T> callback) throws Exception {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, List<String>> entry : params.getUrlParamsMap().entrySet()) {
            for (String value : entry.getValue()) {
                if (value != null) {
                    pairs.add(new BasicNameValuePair(entry.getKey(), value));
                }
            }
        }
        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
        // Plain http only: the app's server URLs are http, and the Android runtime carries its own
        // older org.apache.http.conn.ssl classes, which the default https set-up clashes with.
        Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
        CloseableHttpClient client = HttpClients.custom()
                .setConnectionManager(new BasicHttpClientConnectionManager(registry)).build();
        try {
            CloseableHttpResponse httpResponse = client.execute(httpPost);
            try {
                StatusLine status = httpResponse.getStatusLine();
                if (status.getStatusCode() < 200 || status.getStatusCode() >= 300) {
                    throw new IOException("HTTP " + status.getStatusCode() + " " + status.getReasonPhrase());
                }
                String body = httpResponse.getEntity() != null
                        ? EntityUtils.toString(httpResponse.getEntity(), "UTF-8") : "";
                return new Response<T>(callback.convertResponse(body), status.getReasonPhrase());
            } finally {
                httpResponse.close();
            }
        } finally {
            client.close();
        }
    }
}
