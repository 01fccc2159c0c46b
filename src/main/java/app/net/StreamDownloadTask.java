/*
 * Downloads a URL on a pool thread, passes the open body stream to a StreamListener, and reports
 * failures as status codes. onSuccess runs synchronously and the stream is closed as soon as it
 * returns, so the listener must read it before returning. No timeout or ConnectionFactory is used
 * here.
 */
package app.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class StreamDownloadTask implements Runnable{
    public final String url;
    public final HttpClient client;
    public HttpURLConnection connection;
    public final StreamListener listener;

    public StreamDownloadTask(HttpClient client, StreamListener listener, String url){
        this.client = client;
        this.listener = listener;
        this.url = url;
        this.connection = null;
    }

    @Override
    public void run(){
        try{
            // With no listener there is nobody to report to, so no connection is opened.
            if(this.listener == null){
                return;
            }
            URL downLoadURL = new URL(this.url);
            this.connection = (HttpURLConnection)downLoadURL.openConnection();
            this.connection.connect();
            if(this.connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = this.connection.getInputStream();
                this.listener.onSuccess(is);
                is.close();
            }else{
                this.listener.onFailure(this.connection.getResponseCode());
                if(connection == null) return;
                this.connection.disconnect();
                if(this.connection.getErrorStream() != null) this.connection.getErrorStream().close();
            }
        }catch(Exception e) {
            // An exception thrown by onSuccess also lands here, so a listener can get onFailure
            // after onSuccess. If a connection exists, its status code is reported when it can be
            // read; otherwise the fixed code 9999999 is reported.
            if(this.connection != null) {
                this.connection.disconnect();
                try {
                    this.connection.getInputStream().close();
                    this.listener.onFailure(this.connection.getResponseCode());
                } catch (IOException e1) {
                    this.listener.onFailure(9999999);
                }
            } else {
                this.listener.onFailure(9999999);
            }
        }
    }
}
