/*
 * Each construction overwrites one static context field shared by all instances.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.app;

import android.content.Context;

public class ContextHolder {

    private static Context appContext;

    public ContextHolder(Context context) {
        appContext = context;

    }

}
