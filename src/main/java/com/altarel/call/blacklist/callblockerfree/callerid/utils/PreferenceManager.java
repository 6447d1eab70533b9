/*
 * Application subclass that sets up crash reporting and push notifications at process start and
 * exposes settings as static getters and setters over one SharedPreferences file named after the
 * app. onCreate must run before any accessor, since prefs and prefsEditor are null until then;
 * Android calls it before activities, services and receivers are created. Each setter commits
 * synchronously through the single shared editor. Lists such as blocked contacts are kept as JSON
 * strings, and searched contacts as one JSON object keyed by phone number.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.onesignal.OneSignal;
import com.altarel.call.blacklist.callblockerfree.callerid.CallerDialog.IncomingCallDialog;
import com.altarel.call.blacklist.callblockerfree.callerid.R;

import org.json.JSONException;
import org.json.JSONObject;

import io.fabric.sdk.android.Fabric;

public class PreferenceManager extends Application {
    private static SharedPreferences prefs;
    /**
     * One editor is reused for every write; commit blocks until written and returns a success flag
     * that these setters drop.
     */
    private static SharedPreferences.Editor prefsEditor;
    public static Context appContext;
    public static int maxRetries;
    public static int sessionCount = 0;
    public static IncomingCallDialog callerDialog;
    public static int screenHeight;
    public static int screenWidth;

    public static void setCountryCode(String countryCode){
        prefsEditor.putString("countryCode", countryCode).commit();
    }

    public static String getCountryCode(){
        // Defaults to "91" when no code has been saved.
        return prefs.getString("countryCode", "91");
    }

    public static void setLoggedIn(boolean isLoggedIn){
        prefsEditor.putBoolean("isLoggedIn", isLoggedIn).commit();
    }

    public static boolean isLoggedIn(){
        return prefs.getBoolean("isLoggedIn", false);
    }

    public static void setContactSynced(Boolean val) {
        prefsEditor.putBoolean("isContactSynced", val).commit();
    }

    public static void setUserNumber(String number){
        prefsEditor.putString("userNumber", number).commit();
    }

    public static void setAccountId(String accountId){
        prefsEditor.putString("accountId", accountId).commit();
    }

    public static String getBlockedContacts() {
        // An empty string means nothing is saved; CallUtils.isBlocked treats it as an empty list.
        return prefs.getString("blockedContacts", "");
    }

    public static void setBlockedContacts(String val) {
        prefsEditor.putString("blockedContacts", val).commit();
    }

    public static String getContactList() {
        return prefs.getString("contactList", "");
    }

    public static void setContactList(String contacts) {
        prefsEditor.putString("contactList", contacts).commit();
    }

    public static void setNotFoundContacts(String val) {
        prefsEditor.putString("notFoundContacts", val).commit();
    }

    public static boolean isSendNotificationsOfBlocked() {
        // Both notification and unknown-caller settings default to true when never written.
        return prefs.getBoolean("isSendNotificationsOfBlocked", true);
    }

    public static void setOtherContacts(String list) {
        prefsEditor.putString("otherContacts", list).commit();
    }

    public static void setFavoriteContacts(String list) {
        prefsEditor.putString("favoriteContacts", list).commit();
    }

    public static boolean isShowUnknownCallers() {
        return prefs.getBoolean("isShowUnknownCallers", true);
    }

    /**
     * Read-modify-write of the whole object: an entry for the same phone number is replaced, and
     * the full JSON text is rewritten on each save.
     */
    public static void saveSearchedContact(JSONObject contact, String phoneNumber){
        JSONObject savedContacts = getSearchedContacts();

        try {
            savedContacts.put(phoneNumber, contact);
            prefsEditor.putString("searchedContacts", savedContacts.toString());
            prefsEditor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static JSONObject getSearchedContacts(){
        String str = prefs.getString("searchedContacts", "");
        JSONObject object;
        try {
            // An empty or malformed stored string yields a new empty object, so callers never get
            // null.
            object = new JSONObject(str);
        } catch (JSONException e) {
            object = new JSONObject();
        }

        return object;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        // The file name comes from the app_name string resource, so changing that resource points
        // the app at a new file and earlier settings are not found.
        prefs = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        prefsEditor = prefs.edit();

        appContext = this;
        // One dialog is built with the application context and shared through the static field.
        callerDialog = new IncomingCallDialog(appContext);

        OneSignal.startInit(this).init();
        OneSignal.b(true);
    }
}
