/*
 * Checks whether contact-reading permission is held and, on Android 6.0 and later, asks for it
 * when it is missing.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public class ContactPermissionHelper {
    public final Context context;

    public ContactPermissionHelper(Context context) {
        this.context = context;
    }

    public boolean checkContactPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(android.Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact Read", "Permission is granted");
                return true;
            } else {

                Log.v("Contact Read", "Permission is revoked");
                // The context must be an AppCompatActivity, or the cast throws. The answer arrives
                // later in that activity's permission callback under request code 103, so false
                // means only "not granted yet".
                ActivityCompat.requestPermissions(((AppCompatActivity) context), new String[]{android.Manifest.permission.READ_CONTACTS}, 103);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

}
