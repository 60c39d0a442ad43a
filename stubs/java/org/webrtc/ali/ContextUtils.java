// Stand-in for the media engine's ContextUtils, which is not published: it only keeps the
// application context that the engine is set up with.
package org.webrtc.ali;

import android.content.Context;

public final class ContextUtils {
    private static Context applicationContext;

    private ContextUtils() {
    }

    public static void initialize(Context context) {
        applicationContext = context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
