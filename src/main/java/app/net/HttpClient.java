/*
 * Runs HTTP requests and downloads on a shared cached thread pool, and hands request results back
 * through a Handler bound to the main looper. getInstance must run before getMainHandler is used,
 * because the pool and the Handler are both created only there. RequestTask reads the timeout from
 * the client and posts its outcome tasks through that Handler.
 */
package app.net;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpClient {
    public int timeout;
    public static HttpClient instance = null;
    //创建线程池
    public ExecutorService executor;
    //创建Handler 用于主线程和子线程之间的数据交互与传递
    public static Handler mainHandler;

    /**
     * RequestTask reads this and passes it to ConnectionFactory before each connection.
     */
    public static int getTimeout(HttpClient client){
        return client.timeout;
    }

    public static Handler getMainHandler(){
        return mainHandler;
    }

    public static HttpClient getInstance() {
        synchronized (HttpClient.class) {
            if (null == instance) {
                instance = new HttpClient();
                instance.executor = Executors.newCachedThreadPool();
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        return instance;
    }

    /**
     * The listener's callbacks run on the pool thread, not on the main thread.
     */
    public void download(@NonNull String url,@NonNull StreamListener listener){
        this.executor.execute(
                new StreamDownloadTask(this, listener, url)
        );
    }

    public final void request(@NonNull String url, @NonNull String method, Map<String, Object> params,
                         @NonNull ApiCallback callback) {
        //读取数据 由子线程执行 主-子线程交互使用Handler
        this.executor.execute(
                new RequestTask(this, method, url, params, callback)
        );
    }

    /**
     * Any exception raised while scheduling is printed instead of thrown, and the callback then
     * receives nothing.
     */
    public void get(@NonNull String url, Map<String, Object> params,
                    @NonNull ApiCallback callback) {
        try {
            this.request(url, "GET", params, callback);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void post(@NonNull String url, Map<String, Object> params,
                     @NonNull ApiCallback callback){
        try {
            this.request(url, "POST", params, callback);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
}
