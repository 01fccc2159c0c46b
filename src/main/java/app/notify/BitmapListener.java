/*
 * Decodes a downloaded image and shows a notification with it, using the stored context and push
 * parameters. It runs on the download thread. A stream that cannot be decoded shows nothing, and
 * download failures are ignored.
 */
package app.notify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.net.StreamListener;

import java.io.InputStream;
import java.util.Map;

public final class BitmapListener implements StreamListener{
    public final Context context;
    public final Map params;

    public BitmapListener(Context context, Map params){
        this.context = context;
        this.params = params;
    }

    @Override
    public void onSuccess(InputStream is) {
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        if(bitmap != null){
            NotificationHelper.showNotificationWithImage(this.context, bitmap, this.params);
        }
    }

    @Override
    public void onFailure(int code) {

    }
}
