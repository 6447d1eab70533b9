/*
 * Loads contacts on the IntentService worker thread and hands each one to the registered listener
 * or, when none is set, adds it to the shared ContactsFragment.contacts list. Work starts only for
 * an intent whose contactId extra is 100 and while the static uploading flag is already true; the
 * completion callback clears that flag and notifies the listener. The listener and flag are
 * static, so they are shared across service instances and with whoever sets them.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.utils;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.altarel.call.blacklist.callblockerfree.callerid.contacts.Contact;
import com.altarel.call.blacklist.callblockerfree.callerid.contacts.ContactFetcher;
import com.altarel.call.blacklist.callblockerfree.callerid.fragments.ContactsFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ContactUploadService extends IntentService {

    /**
     * Static so a screen can register before the service starts; with null, contacts go into the
     * shared list instead.
     */
    private static ContactUploadListener uploadListener;
    public static boolean uploading = false;

    public ContactUploadService() {
        super(ContactUploadService.class.getName());
    }

    public interface ContactUploadListener {
        void onContactUploaded(Contact lastContact, int uploadedCount, int totalCount);

        void onUploadFinished();
    }

    Type contactListType = new TypeToken<List<Contact>>() {
    }.getType();

    public static void setUploadListener(ContactUploadListener listener) {
        uploadListener = listener;
    }

    public void uploadContacts() {
        ContactFetcher fetcher = new ContactFetcher(getApplicationContext());
        fetcher.fetchContacts(new ContactFetcher.ContactListener() {
            @Override
            public void onContactLoaded(Contact lastContact, int uploadedCount, int totalCount) {
                // The shared list is created lazily on the first contact, so it stays null when no
                // contact is loaded.
                if (ContactsFragment.contacts == null) {
                    ContactsFragment.contacts = new ArrayList<>();
                }

                if (uploadListener == null) {
                    ContactsFragment.contacts.add(lastContact);
                } else {
                    uploadListener.onContactUploaded(lastContact, uploadedCount, totalCount);
                }
            }

            @Override
            public void onComplete() {
                if (uploadListener != null) {
                    uploadListener.onUploadFinished();
                }
                // Cleared after the listener is told, so a new upload must set uploading to true
                // again before sending the next intent.
                uploading = false;
            }
        });

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            Bundle b = intent.getExtras();

            if (b != null) {

                // getStringExtra returns null when the extras lack contactId, and equals then
                // throws NullPointerException; a non-null bundle does not guarantee the key.
                if (intent.getStringExtra("contactId").equals("100")) {
                    // The caller must set uploading to true before starting the service; otherwise
                    // the intent is dropped without work.
                    if (uploading) {
                        Log.e("service called 2 times", "contacts uploading true");
                        uploadContacts();
                    }
                }

            }
        }
    }
}
