/*
 * Fetches a URL with an HTTP GET and parses the reply body as a JSON object. getJSON calls
 * getRequest, which builds a fresh DefaultHttpClient for each call and shuts its connection
 * manager down afterwards. The two-argument getRequest runs the request and hands the entity to
 * parseInputStream, which buffers the whole body and decodes it as UTF-8. No status check is made,
 * so whatever body comes back is decoded and handed on.
 */
package com.solnerel.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONObject;

public class JsonUtil {
    private static final String TAG = "JSONUTIL";

    /**
     * Throws if the body is not a JSON object, or the I/O error that stopped the fetch.
     */
    public static JSONObject getJSON(String url) throws Exception {
        return new JSONObject(getRequest(url));
    }

    protected static String getRequest(String url) throws IOException {
        // A new client per call means no connections are shared between fetches.
        DefaultHttpClient httpClient = new DefaultHttpClient(new BasicHttpParams());
        try {
            return getRequest(url, httpClient);
        } finally {
            // Runs after both success and failure, so the connections this client opened are
            // released either way.
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Uses the caller's client and does not shut it down, so that client's lifetime stays with the
     * caller.
     */
    protected static String getRequest(String url, DefaultHttpClient httpClient) throws IOException {
        HttpGet request = new HttpGet(url);
        HttpResponse response;
        try {
            response = httpClient.execute(request);
            return parseInputStream(response.getEntity());

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Runs after the body has already been read into memory by parseInputStream, so
            // aborting does not cut the returned text short.
            request.abort();
        }
    }

    /**
     * Decodes the whole body as UTF-8; a read failure is thrown, not returned as part of the text.
     */
    private static String parseInputStream(HttpEntity entity) throws IOException {
        // Created before getContent is called, so it is never null when the method returns.
        ByteArrayOutputStream sb = null;
        InputStream is = null;
        try {
            sb = new ByteArrayOutputStream();
            is = entity.getContent();
            // The body is copied in 1024-byte chunks; a 2500-byte body takes three reads (1024,
            // 1024, 452) before read returns -1.
            byte[] temp = new byte[1024];
            int len = 0;
            try {
                while ((len = is.read(temp)) > -1) {
                    sb.write(temp, 0, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        // Decoding once at the end keeps multi-byte UTF-8 characters that straddle a chunk
        // boundary intact.
        return sb.toString("UTF-8");
    }
}
