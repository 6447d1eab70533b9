// Stand-in for the OneSignal push SDK, which can't be had here (it needs a OneSignal app id and
// Google services): starting it and its settings do nothing.
package com.onesignal;

import android.content.Context;

public class ah {

    public static ah a(Context context) {
        return new ah();
    }

    public void a() {
    }

    public static void b(boolean enabled) {
    }
}
