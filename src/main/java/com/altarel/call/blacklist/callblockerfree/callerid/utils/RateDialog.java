/*
 * Shows a custom rating dialog built from the lout_rate layout, titled with the app's name. "Rate"
 * opens the app's store page for this package and dismisses the dialog. Cancel dismisses it, but
 * when shown from MainActivity it first finishes that activity and exits the process. Any
 * exception while building the dialog is caught and printed.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.altarel.call.blacklist.callblockerfree.callerid.R;
import com.altarel.call.blacklist.callblockerfree.callerid.activity.MainActivity;

public class RateDialog {

    Context context;
    /**
     * Set in showRateDialog before the dialog is shown; both click listeners read this field, so
     * it must be assigned before either button can be pressed.
     */
    public AlertDialog dialog;

    public RateDialog(Context context) {
        this.context = context;
    }

    public void showRateDialog() {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.lout_rate, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(layout);
            TextView title1 = (TextView) layout.findViewById(R.id.title1);

            title1.setText("Love " + context.getResources().getString(R.string.app_name) + "?");
            final TextView cancel = (TextView) layout.findViewById(R.id.btnCancel);
            final Button rate = (Button) layout.findViewById(R.id.btnRateNow);
            rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Built from the running package name, so the link always points at this app's
                    // own store listing.
                    String url = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    context.startActivity(i);
                    dialog.dismiss();

                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // Only MainActivity triggers the exit; from any other activity, cancel
                        // just dismisses. A context that is not an Activity throws on the cast,
                        // which is caught and printed before the dismiss.
                        if ((Activity) (context) instanceof MainActivity) {
                            ((Activity) (context)).finish();
                            System.exit(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });
            dialog = builder.create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.gray));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.black));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
