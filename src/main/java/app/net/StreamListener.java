/*
 * Receives a download's body stream on success, or an HTTP status code on failure.
 */
package app.net;

import java.io.InputStream;

public interface StreamListener {
    void onSuccess(InputStream is);

    void onFailure(int code);
}
