/*
 * Static helpers that fetch text and images over HTTP, post form data and check network
 * connectivity. The one-argument GET and POST wrappers pass "UTF-8" (or "GBK" for
 * httpStringGetGBK) to httpStringGet(String,String) or httpDoPost. httpObjectDoPost builds its own
 * form body from name/value pairs. No state is shared between calls, because each call creates a
 * new client or connection, so the methods can be called in any order. Network and I/O failures
 * are mostly logged and returned as an empty string or a null Drawable, even though each string
 * method declares throws Exception.
 */
package com.telnovan.agent.db;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class NetHelper {
    /**
     * Log tag that the POST helpers use for their error lines. It is public and non-final, so any
     * caller can change it for every later log line.
     */
    public static String DEBUG_TAG = "Hankook";

    /**
     * Delegates to the two-argument overload with "UTF-8". An empty result means either the
     * request failed or the body was empty.
     */
    public static String httpStringGet(String sUrl) throws Exception {
        return NetHelper.httpStringGet(sUrl, "UTF-8");
    }

    /**
     * Sends sParam unchanged as the POST body through httpDoPost, so the caller must already have
     * form-encoded it, for example "a=1&b=2".
     */
    public static String httpStringPost(String sUrl, String sParam) throws Exception {
        return NetHelper.httpDoPost(sUrl, sParam, "UTF-8");
    }

    public static String httpStringGetGBK(String sUrl) throws Exception {
        return NetHelper.httpStringGet(sUrl, "GBK");
    }

    /**
     * Downloads the resource at url and decodes it with Drawable.createFromStream. The result is
     * null if the URL is malformed, the download throws IOException, or the stream cannot be
     * decoded as an image.
     */
    public static Drawable loadImage(String url) {
        Drawable drawable = null;
        try (InputStream content = (InputStream) new URL(url).getContent()) {
            drawable = Drawable.createFromStream(content, "test");

        } catch (MalformedURLException e) {
            Log.e("exception", e.getMessage());
        } catch (IOException e) {
            Log.e("exception", e.getMessage());
        }
        return drawable;
    }

    /**
     * Performs a blocking GET with a new DefaultHttpClient, an "android" User-Agent and 5-second
     * connect and read timeouts, then returns the entity body decoded with the charset the reply
     * declares, or else with the given charset. Any Throwable,
     * including a timeout or an invalid URI, yields "", so callers cannot tell a failure from an
     * empty body.
     */
    public static String httpStringGet(String sUrl, String charset)
            throws Exception {

        try {

            DefaultHttpClient httpclient = new DefaultHttpClient();

            httpclient.getParams().setParameter(
                    CoreProtocolPNames.USER_AGENT,
                    "android");

            HttpParams httpparams = httpclient.getParams();
            // Both timeouts are in milliseconds, so a stalled server is abandoned after 5 s in the
            // connect phase and 5 s between reads.
            HttpConnectionParams.setConnectionTimeout(httpparams, 5000);
            HttpConnectionParams.setSoTimeout(httpparams, 5000);

            HttpGet httpget = new HttpGet();
            httpget.setHeader("Content-Type", "text/plain; charset=utf-8");
            // new URI throws URISyntaxException for unescaped characters such as spaces, and the
            // catch-all handler below turns that into "".
            httpget.setURI(new URI(sUrl));


            HttpResponse response = httpclient.execute(httpget);


            // The body is returned for any status code. Unlike httpObjectDoPost, there is no check
            // for 200.
            return EntityUtils.toString(
                    response.getEntity(), charset);

        } catch(ConnectTimeoutException e) {
            Log.i("test", "访问超时！！！！" );
            return "";
        }catch (Throwable e) {
            return "";
        }
    }

    /**
     * Posts sParam through HttpURLConnection as an application/x-www-form-urlencoded body and
     * reads the reply line by line as UTF-8. Each line gets a trailing newline, so a one-line
     * reply "OK" comes back as "OK\n". A malformed URL or an IOException leaves the result at its
     * starting value "".
     */
    public static String httpDoPost(String sUrl, String sParam, String charset) throws Exception {
        String returnValue = "";

        URL url = null;
        try {
            url = new URL(sUrl);
        } catch (MalformedURLException e) {
            Log.e(DEBUG_TAG, "MalformedURLException");
            Log.i("HYJ", "错误==" + e.getMessage());
        }

        // Only a URL that parsed is opened. Otherwise the method logs and returns "".
        if (url != null) {
            HttpURLConnection con = null;
            try {
                con = (HttpURLConnection) url.openConnection();
                con.setDoInput(true);
                // setDoOutput(true) must be set before getOutputStream is called, or the
                // connection refuses to accept a request body.
                con.setDoOutput(true);

                con.setRequestMethod("POST");
                con.setUseCaches(false);
                con.setInstanceFollowRedirects(true);
                // Only the connect phase is limited here, to 5000 ms. No read timeout is set.
                con.setConnectTimeout(5000);

                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                con.connect();

                DataOutputStream out = new DataOutputStream(con
                        .getOutputStream());
                // getBytes() uses the platform default charset, which is UTF-8 on Android, so any
                // non-ASCII text in sParam is sent as UTF-8 bytes.
                out.write(sParam.getBytes());
                out.flush();
                // The body must be written and closed before getInputStream, which completes the
                // request and waits for the response.
                out.close();

                // For HTTP statuses of 400 and above, getInputStream throws IOException. That
                // lands in the IOException handler, and the method returns whatever was collected
                // so far, here "".
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
                String line;
                while ((line = in.readLine()) != null) {
                    returnValue += line + "\n";
                }
                in.close();
            } catch(ConnectTimeoutException e) {
                Log.i("test", "connecTimeoutExcption");
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(DEBUG_TAG, e.getMessage());
            } finally {
                // the connection and its streams are released whether or not the reply was read
                if (con != null) {
                    con.disconnect();
                }
            }
        } else {
            Log.e(DEBUG_TAG, "Url NULL");
        }

        return returnValue;
    }

    /**
     * Form-encodes the pairs as UTF-8, posts them with a new DefaultHttpClient, and returns the
     * body only when the status is 200; any other status gives "". For the pairs (a,1) and (b,"x
     * y"), the body sent is a=1&b=x+y. No timeouts are set on this client, so the library defaults
     * apply.
     */
    public static String httpObjectDoPost(String sUrl, List<? extends NameValuePair> param) throws Exception {
        String returnValue = "";


        try {


            HttpPost request = new HttpPost(sUrl);
            request.setEntity(new UrlEncodedFormEntity(param, HTTP.UTF_8));

            DefaultHttpClient mHttpclient = new DefaultHttpClient();
            HttpResponse mHttpResponse = mHttpclient.execute(request);

            int statusCode = mHttpResponse.getStatusLine().getStatusCode();

            if(statusCode == HttpStatus.SC_OK) {
                // EntityUtils.toString without a charset argument uses the charset the response
                // declares, and falls back to ISO-8859-1 when none is given.
                returnValue = EntityUtils.toString(mHttpResponse.getEntity());
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(DEBUG_TAG, e.getMessage());
        }

        return returnValue;
    }

    /**
     * Returns true only when the system reports an active network that is connected. A null
     * NetworkInfo, meaning no active network, gives false. The context must be non-null to obtain
     * the ConnectivityManager.
     */
    public static boolean checkNetWorkStatus(Context context) {
        boolean netState = false;

        ConnectivityManager connect = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connect.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            netState = true;
        }

        return netState;
    }
}
