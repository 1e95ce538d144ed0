/*
 * Sends GET requests through one shared asynchronous client whose timeout is set to 10000 ms when
 * the class loads.
 */
package com.talsavia.ptsdk.net;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class HttpHelper {

    private static AsyncHttpClient client = new AsyncHttpClient();
    static {
        client.setTimeout(10000);
    }

    public static void get(String url,
            AsyncHttpResponseHandler responseHandler) {
        client.get(url, responseHandler);
    }

}
