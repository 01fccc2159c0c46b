/*
 * Receives the outcome of an HttpClient request, delivered on the main thread.
 */
package app.net;

public interface ApiCallback{
    void onSuccess(Object json);
    void onError(int errorCode, String message);
}
