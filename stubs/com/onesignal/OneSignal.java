// Stand-in for the OneSignal push SDK, which can't be had here (it needs a OneSignal app id and
// Google services): starting it and its settings do nothing.
package com.onesignal;

import android.content.Context;

public class OneSignal {

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void b(boolean enabled) {
    }

    public static class Builder {

        public void init() {
        }
    }
}
