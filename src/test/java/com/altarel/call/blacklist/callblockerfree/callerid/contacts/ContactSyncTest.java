/*
 * Robolectric tests that follow the contact sync from the permission grant, through
 * ContactUploadService, into the stored contact list and the Contacts tab. setUp clears the
 * service's static flag and listener and the fragment's static contact cache. It then installs the
 * fake providers and adds four contacts: one favourite and one with no number. runSync starts the
 * service and polls the static uploading flag while running main-looper posts. stored reads back
 * what the sync wrote. The service works off the main thread, so a test must idle the main looper
 * before the tab shows anything.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.contacts;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.altarel.call.blacklist.callblockerfree.callerid.DeviceProviders;
import com.altarel.call.blacklist.callblockerfree.callerid.R;
import com.altarel.call.blacklist.callblockerfree.callerid.Screens;
import com.altarel.call.blacklist.callblockerfree.callerid.activity.MainActivity;
import com.altarel.call.blacklist.callblockerfree.callerid.activity.StartUpActivity;
import com.altarel.call.blacklist.callblockerfree.callerid.fragments.ContactsFragment;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.ContactUploadService;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.PreferenceManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The contact sync that the permission grant starts: device contacts stored and streamed to the Contacts tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactSyncTest {

    private Application app;

    @Before
    public void setUp() {
        // These fields are static and outlive a test, so each test starts with no sync pending and
        // no listener attached.
        ContactUploadService.uploading = false;
        ContactUploadService.setUploadListener(null);
        // Clears the fragment's static list so the tab cannot show contacts left from an earlier
        // test.
        ContactsFragment.contacts = null;
        app = RuntimeEnvironment.getApplication();
        // Overlay drawing is reported as allowed, and the package info gets one signature, so the
        // activities built below find both present.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0123456789abcdef")};
        DeviceProviders.install();
        // Contacts are added out of name order so the sorted store can be checked. The third
        // argument marks a favourite: only Ann Lee's contact later appears in the stored
        // favourites. Dan Moss has no number and never reaches the store.
        DeviceProviders.addContact("Cara Diaz", "9876500003", false);
        DeviceProviders.addContact("Dan Moss", null, false);
        DeviceProviders.addContact("Bob Stone", "9876500002", false);
        DeviceProviders.addContact("Ann Lee", "9876500001", true);
    }

    @After
    public void tearDown() {
        ContactUploadService.setUploadListener(null);
    }

    /**
     * Parses the JSON list in PreferenceManager and returns each contact's lookup key (true) or
     * display name (false). The lookup keys checked below hold the phone numbers. Call it only
     * after a sync or fetch has stored a list.
     */
    private static List<String> stored(boolean numbers) {
        List<Contact> list = new Gson().fromJson(PreferenceManager.getContactList(), new TypeToken<List<Contact>>() {
        }.getType());
        List<String> out = new ArrayList<>();
        for (Contact c : list) {
            out.add(numbers ? c.getLookupKey() : c.getDisplayName());
        }
        return out;
    }

    private static void runSync(Intent sync) throws InterruptedException {
        // The controller's startCommand also idles the main looper once, so posts made while the
        // service starts run here.
        Robolectric.buildService(ContactUploadService.class, sync).create().startCommand(0, 1);
        // Waits at most 100 passes of 50 ms, about five seconds, for the service to clear the
        // flag. Each pass idles the main looper so posts from the service's thread reach the UI.
        for (int i = 0; i < 100 && ContactUploadService.uploading; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Runs the posts queued just before the flag dropped, which the loop would otherwise leave
        // behind.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void grantSyncsContactsWithANumberIntoStoreAndContactsTab() throws Exception {
        StartUpActivity start = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        String[] permissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        shadowOf(app).grantPermissions(permissions);
        // Both results are 0, which is PackageManager.PERMISSION_GRANTED, so the activity sees
        // both contact permissions as granted.
        start.onRequestPermissionsResult(124, permissions, new int[2]);
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(ContactUploadService.class.getName(), sync.getComponent().getClassName());
        // The grant must both start the service and mark a sync pending; the service itself does
        // nothing without the flag.
        assertTrue(ContactUploadService.uploading);

        // The Contacts tab is open while the sync runs.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        RecyclerView list = main.findViewById(R.id.contactsRecyclerView);
        // Nothing is stored before the sync, so the tab starts empty.
        assertEquals(0, list.getAdapter().getItemCount());

        // Started without the controller's idle of the main looper, which could run early posts.
        Robolectric.buildService(ContactUploadService.class, sync).create().get().onStartCommand(sync, 0, 1);
        // Only sleeps and never idles, so anything the service posts to the main thread stays
        // queued.
        for (int i = 0; i < 100 && ContactUploadService.uploading; i++) {
            Thread.sleep(50);
        }
        // The service's thread leaves the shown list to the UI thread.
        assertEquals(0, list.getAdapter().getItemCount());
        // Delivers the queued posts. Stored contacts are sorted by name, and Dan Moss is missing
        // because he has no number.
        ShadowLooper.idleMainLooper();
        assertFalse(ContactUploadService.uploading);
        assertEquals(java.util.Arrays.asList("Ann Lee", "Bob Stone", "Cara Diaz"), stored(false));
        assertEquals(java.util.Arrays.asList("9876500001", "9876500002", "9876500003"), stored(true));

        Screens.save(list, "i3-sync-streamed");
        // Four rows for three contacts: the favourite Ann Lee is listed on top and again in her
        // place in name order.
        String[] rows = {"Ann Lee", "Ann Lee", "Bob Stone", "Cara Diaz"};
        assertEquals(rows.length, list.getAdapter().getItemCount());
        for (int i = 0; i < rows.length; i++) {
            TextView name = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txtName);
            assertEquals(rows[i], name.getText().toString());
        }
    }

    @Test
    public void storesOneContactPerNumber() throws Exception {
        // Ann Work's number is Ann Lee's with a space, and only Ann Lee is stored for it. The
        // 15-digit number is not stored either. The number with a country code is kept in its
        // typed form.
        DeviceProviders.addContact("Ann Work", "98765 00001", false);
        DeviceProviders.addContact("Long Line", "123456789012345", false);
        DeviceProviders.addContact("Abroad", "+44 20 7946 0958", false);
        Intent sync = new Intent(Intent.ACTION_SYNC, null, app, ContactUploadService.class).putExtra("contactId", "100");

        // The service runs only for a pending sync.
        runSync(sync);
        // With no sync pending the run leaves the preference at its empty default.
        assertEquals("", PreferenceManager.getContactList());

        ContactUploadService.uploading = true;
        runSync(sync);
        assertFalse(ContactUploadService.uploading);
        // Abroad sorts first, and its lookup key keeps the spaces and plus sign exactly as
        // entered.
        assertEquals(java.util.Arrays.asList("Abroad", "Ann Lee", "Bob Stone", "Cara Diaz"), stored(false));
        assertEquals("+44 20 7946 0958", stored(true).get(0));
        // Favourites are kept apart from the contact list, under "favoriteContacts" in the
        // preferences file named by app_name.
        Contact[] favourites = new Gson().fromJson(app.getSharedPreferences(app.getString(R.string.app_name), 0)
                .getString("favoriteContacts", ""), Contact[].class);
        assertEquals(1, favourites.length);
        assertEquals("Ann Lee", favourites[0].getDisplayName());

        // A second fetch on the same fetcher stores the same contacts.
        ContactFetcher fetcher = new ContactFetcher(app);
        // Fetching twice on one ContactFetcher must not add a second copy of any contact.
        fetcher.fetchContacts(null);
        fetcher.fetchContacts(null);
        assertEquals(java.util.Arrays.asList("Abroad", "Ann Lee", "Bob Stone", "Cara Diaz"), stored(false));
    }

    @Test
    public void tabOpenedWhileASyncRunsOverStoredContactsListsEachOnce() throws Exception {
        // Stores the contacts first, so the tab opens over a filled store while a sync is marked
        // as running.
        new ContactFetcher(app).fetchContacts(null);
        ContactUploadService.uploading = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        RecyclerView list = main.findViewById(R.id.contactsRecyclerView);

        // The sync streams the same contacts into a tab that already shows them. Each must still
        // appear once, plus the favourite's copy on top.
        runSync(new Intent(Intent.ACTION_SYNC, null, app, ContactUploadService.class).putExtra("contactId", "100"));
        String[] rows = {"Ann Lee", "Ann Lee", "Bob Stone", "Cara Diaz"};
        assertEquals(rows.length, list.getAdapter().getItemCount());
        for (int i = 0; i < rows.length; i++) {
            TextView name = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txtName);
            assertEquals(rows[i], name.getText().toString());
        }
    }
}
