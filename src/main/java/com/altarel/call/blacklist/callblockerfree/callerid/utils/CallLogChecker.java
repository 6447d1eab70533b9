package com.altarel.call.blacklist.callblockerfree.callerid.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;

public class CallLogChecker {

    /**
     * Returns the call log cursor moved to the first call with this number, in whatever form the
     * log stores it (e.g. "+919876543210", "09876543210" and "098765 43210" match), or null when
     * the log has no such call. The caller owns the returned cursor.
     */
    @SuppressLint("MissingPermission")
    public static Cursor findCallLogEntry(Context context, String number) {
        // Every row is compared, since the log may store the number with spaces or dashes.
        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
                null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
        if (cursor == null) {
            return null;
        }
        int numberIdx = cursor.getColumnIndex(CallLog.Calls.NUMBER);
        while (cursor.moveToNext()) {
            if (PhoneNumberUtils.compare(context, cursor.getString(numberIdx), number)) {
                return cursor;
            }
        }
        cursor.close();
        return null;
    }
}
