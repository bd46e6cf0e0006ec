package com.solnerel.data;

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
     * Throws if the body is not a JSON object.
     */
    public static JSONObject getJSON(String url) throws Exception {
        return new JSONObject(getRequest(url));
    }

    protected static String getRequest(String url) {
        return getRequest(url, new DefaultHttpClient(new BasicHttpParams()));
    }

    protected static String getRequest(String url, DefaultHttpClient httpClient) {
        HttpGet request = new HttpGet(url);
        HttpResponse response;
        try {
            response = httpClient.execute(request);
            // The body is returned whatever the status code.
            response.getStatusLine().getStatusCode();
            return parseInputStream(response.getEntity());

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs after the body is read, as the return value is computed first.
            request.abort();
        }
        // Returned only after a protocol or I/O error.
        return null;
    }

    /**
     * Never returns null; on a read failure it returns the text read so far, possibly empty.
     */
    private static String parseInputStream(HttpEntity entity) {
        StringBuilder sb = null;
        InputStream is = null;
        try {
            sb = new StringBuilder("");
            is = entity.getContent();
            byte[] temp = new byte[1024];
            int len = 0;
            try {
                while ((len = is.read(temp)) > -1) {
                    sb.append(new String(temp, 0, len));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
