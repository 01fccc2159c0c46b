/*
 * Reports a request exception to the callback as error code -1 with the exception's message, on
 * the main thread. A null callback is skipped.
 */
package app.net;

public class ExceptionTask implements Runnable{
    public final RequestTask request;
    public final Exception exception;
    public ExceptionTask(RequestTask request, Exception exception){
        this.request = request;
        this.exception = exception;
    }

    @Override
    public void run() {
        ApiCallback callback = this.request.callback;
        if(callback != null){
            callback.onError(-1, this.exception.getMessage());
        }
    }
}
