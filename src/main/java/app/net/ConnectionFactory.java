/*
 * Opens HttpURLConnections for a method, a URL and a parameter map. The parameters are
 * form-encoded into either the query string or the request body. A single lazily created instance
 * carries a mutable timeout, so one setTimeout call affects every later open by any caller.
 */
package app.net;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Singleton that opens the HTTP connections of RequestTask. The timeout set last applies to the
 * next open, as both connect and read timeout; 0 means no limit.
 */
public class ConnectionFactory {
    public static ConnectionFactory instance = null;
    public int timeout;

    public static ConnectionFactory getInstance() {
        synchronized (ConnectionFactory.class) {
            if (null == instance) {
                instance = new ConnectionFactory();
            }
        }
        return instance;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * The params, which may be null, go into the query for GET and into a form body otherwise.
     */
    public HttpURLConnection openConnection(String method, String url, Map params) throws IOException {
        String query = encode(params);
        boolean get = "GET".equals(method);
        if (get && query.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(this.timeout);
        conn.setReadTimeout(this.timeout);
        // Method and timeouts are set before getOutputStream, which connects. The body is written
        // even when empty, and the caller reads the response from the returned connection.
        if (!get) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            os.write(query.getBytes("UTF-8"));
            os.close();
        }
        return conn;
    }

    /**
     * Keys and values are UTF-8 URL-encoded and joined with & in the map's own iteration order. A
     * space becomes +, so {ipb: "a b"} gives ipb=a+b, and String.valueOf turns a null value into
     * the text null.
     */
    private static String encode(Map params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Object key : params.keySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(String.valueOf(key), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
