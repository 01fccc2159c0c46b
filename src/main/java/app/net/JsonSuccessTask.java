/*
 * Hands a parsed JSON response to the request's callback on the main thread, where RequestTask
 * posts it. A null callback is skipped.
 */
package app.net;

import org.json.JSONObject;

public class JsonSuccessTask implements Runnable{
    public final RequestTask request;
    public final JSONObject json;

    public JsonSuccessTask(RequestTask request, JSONObject json){
        this.request = request;
        this.json = json;
    }

    @Override
    public void run(){
        ApiCallback callback = this.request.callback;
        if(callback != null){
            callback.onSuccess(this.json);
        }
    }
}
