/*
 * Resolves a resource name of a given type, such as "id" or "layout", against the host app's own
 * package.
 */
package app.push.util;

import android.content.Context;

public class AppUtils {
    /**
     * The id of the named resource in the app's own package, or 0 when there is none.
     */
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
