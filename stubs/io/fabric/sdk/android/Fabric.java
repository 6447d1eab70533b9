// Stand-in for the Fabric SDK, which can't be had here (it needs a Fabric account): starting kits
// does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
