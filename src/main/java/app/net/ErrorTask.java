/*
 * When run, delivers a non-200 HTTP status and its message to the request's callback. RequestTask
 * posts it to the main-thread Handler, and a null callback is skipped.
 */
package app.net;

public class ErrorTask implements Runnable{
    public final RequestTask request;
    public final int code;
    public final String message;

    public ErrorTask(RequestTask request, int code, String message){
        this.request = request;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        ApiCallback callback = this.request.callback;
        if(callback != null){
            callback.onError(this.code, this.message);
        }
    }
}
