/*
 * Static helpers for the call-blocking screens: timestamps become relative or calendar text, a
 * number is matched against the blocked list stored as JSON in PreferenceManager, and intents are
 * started to call, text, email or open a map. endCall reaches the phone service through reflection
 * on non-SDK platform classes and logs instead of throwing when a step fails. No method keeps
 * state between calls; isBlocked parses the stored list afresh each time.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.altarel.call.blacklist.callblockerfree.callerid.contacts.BlockedContact;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CallUtils {

    /**
     * Returns null for zero, negative or future timestamps; otherwise it picks a text bucket from
     * the elapsed milliseconds.
     */
    public static String formatTimeAgo(long timestamp) {
        long timeStampDate = timestamp;
        // Values below 10^12 are taken as seconds and scaled to milliseconds; for example
        // 1,500,000,000 becomes 1,500,000,000,000.
        if (timeStampDate < 1000000000000L) {
            timeStampDate *= 1000;
        }
        Date current = new Date();
        long now = current.getTime();
        if (timeStampDate <= now && timeStampDate > 0) {

                long diff = now - timeStampDate;
            String timeString;
                // Buckets by elapsed time: 30 s gives just now, 90 s gives 1 min ago, 25 min gives
                // 25 mins ago, 70 min gives " 1 hr ago" with a leading space, and 5 h gives 5 hrs
                // ago.
                if (diff < 60 * 1000) {
                    timeString ="just now";
                } else if (diff < 2 * 60 * 1000) {
                    timeString = "1 min ago";
                } else if (diff < 50 * 60 * 1000) {
                    timeString = diff / (60 * 1000)+" mins ago";
                } else if (diff < 90 * 60 * 1000) {
                    timeString = " 1 hr ago";
                } else if (diff < 24 * 60 * 60 * 1000) {
                    timeString = diff / (60 * 60 * 1000)+" hrs ago";
                } else if (diff < 48 * 60 * 60 * 1000) {
                    // Integer division by one day: 30 hours gives 1, so the text is 1 day ago.
                    if (diff / (24 * 60 * 60 * 1000) == 0) {
                        timeString = "yesterday";
                    } else if ((diff / (24 * 60 * 60 * 1000)) <= 7) {
                        timeString = diff / (24 * 60 * 60 * 1000)+ " day ago";
                    } else {
                        SimpleDateFormat sdf = new SimpleDateFormat ("dd MMM");
                        Calendar calendar = Calendar.getInstance ();
                        calendar.setTimeInMillis (timeStampDate);
                        timeString = sdf.format (calendar.getTime ());
                    }
                } else {
                    // Past 48 hours, up to 7 whole days prints the count (80 hours gives 3 days
                    // ago); from 8 days on, the day and short month of the timestamp are shown
                    // instead.
                    if ((diff / (24 * 60 * 60 * 1000)) <= 7) {
                        timeString = diff / (24 * 60 * 60 * 1000) + " days ago";
                    } else {
                        SimpleDateFormat sdf = new SimpleDateFormat ("dd MMM");
                        Calendar calendar = Calendar.getInstance ();
                        calendar.setTimeInMillis (timeStampDate);
                        timeString = sdf.format (calendar.getTime ());
                    }
                }
                return timeString;
        }
        return null;
    }

    /**
     * Year and day of the year are compared to pick "Today" or "Yesterday". Otherwise the
     * Android DateFormat pattern is applied.
     */
    public static String formatDate(long timeStamp, String dateFormat) {
        String formatteddate = "";
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(timeStamp);

        Calendar now = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        // Calendar.add rolls across the year boundary, so on 1 January this matches 31 December of
        // the previous year, and the YEAR checks keep the same day of another year from matching.
        yesterday.add(Calendar.DATE, -1);
        if ((now.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) && (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)))
            return "Today";
        else if ((yesterday.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) && (yesterday.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)))
            return "Yesterday";
        else
            formatteddate = DateFormat.format(dateFormat, smsTime).toString();

        return formatteddate;
    }

    /**
     * Returns null for null, blank or non-positive input; the string must hold epoch milliseconds,
     * and a non-numeric value makes Long.parseLong throw NumberFormatException to the caller.
     */
    public static String formatTimestamp(String timestamp, String format) {
        String formattedtimestamp = "";

        if (timestamp != null && timestamp.trim().length() > 0) {
            if (Long.parseLong(timestamp) > 0) {
                SimpleDateFormat df = new SimpleDateFormat(format, Locale.getDefault());
                formattedtimestamp = df.format(new Date(Long.parseLong(timestamp)));
            } else {
                return null;
            }

        } else {
            return null;
        }

        return formattedtimestamp;
    }

    /**
     * Takes the first nested class of ITelephony, uses its asInterface to wrap the binder that
     * ServiceManager returns for the name phone, then invokes endCall on that object.
     */
    public static void endCall(Context context){

        try{

            Class c = Class.forName("com.android.internal.telephony.ITelephony");
            Class[] classes = c.getClasses();
            Class inter = classes[0];

            Class serviceManager =Class.forName("android.os.ServiceManager");
            Class serviceManagerNative =
                    Class.forName("android.os.ServiceManagerNative");

            Method getService =
                    serviceManager.getMethod("getService", String.class);
            Method tempInterfaceMethod = serviceManagerNative.
                    getMethod("asInterface", IBinder.class);

            // The throwaway Binder only feeds ServiceManagerNative.asInterface to get an object
            // for the getService call; the binder actually used is the one looked up as phone.
            Binder tmpBinder = new Binder();

            tmpBinder.attachInterface(null, "fake");

            Object serviceManagerObject = tempInterfaceMethod.invoke(null, tmpBinder);
            IBinder retbinder = (IBinder) getService.invoke(serviceManagerObject, "phone");
            Method serviceMethod = inter.getMethod("asInterface", IBinder.class);

            Object telephonyObject = serviceMethod.invoke(null, retbinder);
            Method telephonyEndCall = c.getMethod("endCall");
            telephonyEndCall.invoke(telephonyObject);

        }catch(Exception e){
            e.printStackTrace();
            Log.d("unable", "msg cant dissconect call....");
        }
    }

    /**
     * The intent is built first but started only when CALL_PHONE is granted; without it the method
     * returns silently, so callers must request the permission themselves.
     */
    public static void callNumber(Context context, String number){
        Intent i = new Intent("android.intent.action.CALL");
        i.setData(Uri.parse("tel:"+number));
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        context.startActivity(i);
    }

    public static boolean isBlocked(String phoneNumber) {
        // The stored list is parsed on every call; an empty or unparseable value becomes an empty
        // list, so the answer is then false.
        Type type = new TypeToken<List<BlockedContact>>() {
        }.getType();


        ArrayList<BlockedContact> blockedList;
        try {
            if (!PreferenceManager.getBlockedContacts().equals("")) {
                blockedList = new Gson().fromJson(PreferenceManager.getBlockedContacts(), type);
            } else {
                blockedList = new ArrayList<>();
            }
        } catch (Exception e) {
            blockedList = new ArrayList<>();
        }

        // A probe carrying only the number is passed to contains, which relies on
        // BlockedContact.equals; an exact match returns at once.
        BlockedContact searchBlocked = new BlockedContact();
        searchBlocked.setSubtype(phoneNumber);
        if (blockedList.contains(searchBlocked)) {
            return true;
        } else {
            for (int i = 0; i < blockedList.size(); i++) {
                BlockedContact contact = blockedList.get(i);
                String temp;
                // Percent signs are stripped from each stored entry; a verified entry matches when
                // the number contains the rest anywhere, an unverified one only when it is flagged
                // blocked and the number starts with it, so an unverified blocked 91% matches
                // 919876543210. An entry made only of percent signs becomes empty and matches
                // every number.
                temp = contact.getSubtype().replaceAll("%", "");
                if (contact.isVerified()) {
                    if (phoneNumber.contains(temp)) {
                        return true;
                    }
                } else {
                    if (contact.isBlocked()) {

                        if (phoneNumber.startsWith(temp)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public static void sendEmail(Context context, String emailAddress){
    //Create the intent using ACTION_SENDTO and its mailto scheme.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // Encoding keeps characters such as + or spaces inside the mailto value; subject and body
        // are sent empty.
        intent.setData(Uri.parse("mailto:"+ Uri.encode(emailAddress)));

        String subject = "";
        String text = "";
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            context.startActivity(Intent.createChooser(intent, "Send email via..."));
        } catch (ActivityNotFoundException e) {
            // Thrown when no app can handle the chooser intent, so the user gets a toast instead
            // of a crash.
            Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public static void sendSms(Context context, String number) {
        try {
            // Uri.fromParts encodes the number as the sms part; any launch failure is ignored.
            Intent sms = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", number, null));
            context.startActivity(sms);
        } catch (Exception e) {

        }
    }

    /**
     * The address is appended encoded as one query value. Launch failures are swallowed.
     */
    public static void openMap(Context context, String address) {
        try {
            String path =
                    "http://maps.google.co.in/maps?q=" +
                    Uri.encode(address);

            Intent mapsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
            context.startActivity(mapsIntent);
        } catch (Exception e) {

        }
    }
}
