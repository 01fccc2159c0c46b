/*
 * Runs one HTTP request on a pool thread and posts its outcome to the main Handler. Status 200
 * posts JsonSuccessTask with the decrypted JSON, any other status posts ErrorTask with that
 * status, and any exception, including parse or decryption failures, posts ExceptionTask.
 */
package app.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONObject;

public class RequestTask implements Runnable {
    public final String url;
    public final String method;
    public final Map params;
    public final ApiCallback callback;
    public final HttpClient client;

    public RequestTask(HttpClient client, String method, String url, Map params, ApiCallback callback) {

        this.client = client;
        this.url = url;
        this.method = method;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            // The timeout is pushed to the shared ConnectionFactory right before opening, so it
            // applies to this connection.
            ConnectionFactory.getInstance().setTimeout(HttpClient.getTimeout(this.client));
            conn = ConnectionFactory.getInstance().openConnection(this.method, this.url, this.params);
            //返回码为200表示正常
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                JSONObject json = JsonParser.getInstance().parse(conn.getInputStream());
                HttpClient.getMainHandler().post(new JsonSuccessTask(this, json));
            } else {
                int code = conn.getResponseCode();
                String message = conn.getResponseMessage();
                HttpClient.getMainHandler().post(new ErrorTask(this, code, message));
            }
            if (conn != null) {
                conn.disconnect();
            }
        } catch (Exception e) {
            HttpClient.getMainHandler().post(new ExceptionTask(this, e));
            if (conn != null) {
                conn.disconnect();
            }
        } finally {
            // Cleanup runs on every path. Closing the input stream can throw on error responses,
            // and that IOException is ignored so disconnect still runs.
            if (conn != null) {
                try {
                    conn.getInputStream().close();
                } catch (IOException e) {
                }
                conn.disconnect();
            }
        }
    }
}
