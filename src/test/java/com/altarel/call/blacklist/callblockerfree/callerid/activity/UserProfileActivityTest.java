/*
 * Builds UserProfileActivity from an Intent with From, contactID, contactNumber and position
 * extras, waits for its background loads, and checks the views and the Intents its buttons and
 * toolbar menu start. setUp seeds one contact, Ann, with one incoming call, and keeps her id and
 * the current time. Tests add more contacts, data rows, calls or photo paths directly in the
 * DeviceProviders tables before opening the screen. Helpers read the next started Intent's data,
 * fire toolbar menu items and read one value from a contacts row.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.activity;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.altarel.call.blacklist.callblockerfree.callerid.DeviceProviders;
import com.altarel.call.blacklist.callblockerfree.callerid.R;
import com.altarel.call.blacklist.callblockerfree.callerid.Screens;
import com.altarel.call.blacklist.callblockerfree.callerid.contacts.Contact;
import com.altarel.call.blacklist.callblockerfree.callerid.customViews.RecyclerViewAppBarBehavior;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.CallUtils;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.PreferenceManager;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.altarel.call.blacklist.callblockerfree.callerid.fragments.RecentCallsFragmentTest.text;
import static com.altarel.call.blacklist.callblockerfree.callerid.fragments.RecentCallsFragmentTest.waitFor;
import static android.provider.CallLog.Calls.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The contact profile, opened with the Intents the Recent and Contacts lists build, and its photo preview. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserProfileActivityTest {

    /**
     * Set once per test in setUp, and all call times are relative to it: now - 120000 is two
     * minutes earlier.
     */
    private long now;
    /**
     * Id of Ann's contacts row, as addContact returns it, passed as the contactID extra.
     */
    private long ann;

    @Before
    public void setUp() {
        DeviceProviders.install();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE);
        now = System.currentTimeMillis();
        ann = DeviceProviders.addContact("Ann Lee", "9876500001", false);
        DeviceProviders.addCall("9876500001", "Ann Lee", INCOMING_TYPE, now - 120000, 65);
    }

    /**
     * The position extra is always 0 here. id may be null for a profile opened from the call
     * history. After setup, a latch count-down is queued on AsyncTask.SERIAL_EXECUTOR, which runs
     * tasks one at a time in order. The count-down therefore runs only after every load queued
     * before it. Waiting up to 10 seconds and then idling the looper lets those results reach the
     * views.
     */
    private static UserProfileActivity open(String from, String id, String number) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class);
        intent.putExtra("From", from);
        intent.putExtra("contactID", id);
        intent.putExtra("contactNumber", number);
        intent.putExtra("position", 0);
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        // The screen's call-log and contact loads run one after another on the serial executor.
        CountDownLatch loaded = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
        return profile;
    }

    /**
     * Pops the next Intent the activity started and returns its data URI as text, for example
     * "tel:9876500001". Each call consumes one Intent, so every click is checked right after it.
     */
    private static String data(UserProfileActivity profile) {
        return shadowOf(profile).getNextStartedActivity().getData().toString();
    }

    /**
     * Runs a toolbar menu item by id as a tap would, then idles the looper so any work the handler
     * posted completes.
     */
    private static void menu(UserProfileActivity profile, int id) {
        ((Toolbar) profile.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void profileShowsNameTileNumbersAndThisNumbersCalls() throws Exception {
        // Ann gets a second call, a missed one. An outgoing call to 9876500002, which no contact
        // holds, must not show in her list.
        DeviceProviders.addCall("9876500001", "Ann Lee", MISSED_TYPE, now - 180000, 0);
        DeviceProviders.addCall("9876500002", null, OUTGOING_TYPE, now - 240000, 9);
        // No contact id is given, yet the title becomes "Ann Lee", so the contact is found from
        // the number alone.
        UserProfileActivity profile = open("CallHistory", null, "9876500001");
        Screens.save(profile.getWindow().getDecorView(), "i4-profile");

        assertEquals("Ann Lee", ((Toolbar) profile.findViewById(R.id.toolbar)).getTitle().toString());
        // With no photo the letter tile is visible. With no email and no voice-call data row, both
        // of those sections are gone.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.imgProfileTile).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.lyt_email).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.whatsAppLayout).getVisibility());

        LinearLayout numbers = profile.findViewById(R.id.phoneNumbersLayout);
        assertEquals(1, numbers.getChildCount());
        assertEquals("9876500001", text(numbers, R.id.txtNumber));
        assertEquals("Mobile", text(numbers, R.id.txtNumberType));
        // The number row, the message icon and the call button each start one Intent, and each is
        // read right after its click.
        numbers.findViewById(R.id.numberLayout).performClick();
        assertEquals("tel:9876500001", data(profile));
        numbers.findViewById(R.id.icnMessage).performClick();
        assertEquals("sms:9876500001", data(profile));
        profile.findViewById(R.id.lyt_call).performClick();
        assertEquals("tel:9876500001", data(profile));

        // Only this number's calls, newest first, each with its time, duration and type icon.
        RecyclerView log = profile.findViewById(R.id.userDetailCallLogRecycler);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.txtRecent).getVisibility());
        // Two rows, newest first. The first is the incoming call from two minutes ago, 65 seconds
        // long, shown as "1m 5s". The second is the missed call from three minutes ago, 0 seconds
        // long, shown as "0 Sec".
        assertEquals(2, log.getChildCount());
        assertTrue(text(log.getChildAt(0), R.id.txtCallTime).startsWith("Today "));
        assertEquals("1m 5s", text(log.getChildAt(0), R.id.txtCallDuration));
        assertEquals("0 Sec", text(log.getChildAt(1), R.id.txtCallDuration));
        assertNotNull(((ImageView) log.getChildAt(1).findViewById(R.id.icnCallType)).getDrawable());

        // A number with no contact is its own title, and the buttons use it.
        profile = open("CallHistory", null, "9876500002");
        assertEquals("9876500002", ((Toolbar) profile.findViewById(R.id.toolbar)).getTitle().toString());
        // A number with no contact lists no phone rows, yet the call button still dials it.
        assertEquals(0, ((LinearLayout) profile.findViewById(R.id.phoneNumbersLayout)).getChildCount());
        profile.findViewById(R.id.lyt_call).performClick();
        assertEquals("tel:9876500002", data(profile));
    }

    @Test
    public void severalNumbersAndAddressesOpenPickersAndWhatsAppRows() throws Exception {
        long cara = DeviceProviders.addContact("Cara Diaz", "9876500003", false);
        // Cara gets a second phone number and two email addresses through addData, given a mime
        // type, a value and a type code. The call and email buttons must then open pickers instead
        // of acting at once.
        DeviceProviders.addData(cara, Phone.CONTENT_ITEM_TYPE, "9876500004", String.valueOf(Phone.TYPE_WORK), null);
        DeviceProviders.addData(cara, Email.CONTENT_ITEM_TYPE, "cara@home.example", String.valueOf(Email.TYPE_HOME), null);
        DeviceProviders.addData(cara, Email.CONTENT_ITEM_TYPE, "cara@work.example", String.valueOf(Email.TYPE_WORK), null);
        // WhatsApp keeps its own raw contact with a voice-call data row.
        ContentValues raw = new ContentValues();
        raw.put("contact_id", cara);
        raw.put("account_type", "com.whatsapp");
        ContentValues voip = new ContentValues();
        // The id that insert returns for the raw contact links the voice-call data row to Cara's
        // contact.
        voip.put("raw_contact_id", DeviceProviders.contacts.db.insert("raw_contacts", null, raw));
        voip.put("mimetype", "vnd.android.cursor.item/vnd.com.whatsapp.voip.call");
        DeviceProviders.contacts.db.insert("data_rows", null, voip);
        DeviceProviders.addCall("9876500003", "Cara Diaz", OUTGOING_TYPE, now - 60000, 30);
        UserProfileActivity profile = open("Contact", String.valueOf(cara), "9876500003");
        Screens.save(profile.getWindow().getDecorView(), "i4-profile-several");

        assertEquals(2, ((LinearLayout) profile.findViewById(R.id.phoneNumbersLayout)).getChildCount());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.whatsAppLayout).getVisibility());
        assertEquals(2, ((LinearLayout) profile.findViewById(R.id.whatsAppLayout)).getChildCount());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.lyt_email).getVisibility());

        profile.findViewById(R.id.lyt_call).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        Screens.save(picker.getWindow().getDecorView(), "i4-profile-call-picker");
        LinearLayout rows = picker.findViewById(R.id.linear_data);
        assertEquals(2, rows.getChildCount());
        // The second picker row is the work number, so its tap dials 9876500004.
        rows.getChildAt(1).performClick();
        assertEquals("tel:9876500004", data(profile));

        profile.findViewById(R.id.lyt_email).performClick();
        rows = ShadowDialog.getLatestDialog().findViewById(R.id.linear_data);
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(0).performClick();
        // Email goes through a chooser whose EXTRA_INTENT holds the mailto URI, with the at sign
        // percent-encoded as %40.
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        assertEquals("mailto:cara%40home.example", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().toString());
    }

    @Test
    public void menuStarsBlocksEditsSharesAndDeletes() throws Exception {
        // A number as the phone stores it, and as the Contacts list hands it over.
        long dan = DeviceProviders.addContact("Dan Roe", "+91 98765 00007", false);
        Contact stored = new Contact();
        stored.setLookupKey("+91 98765 00007");
        Contact other = new Contact();
        other.setLookupKey("9876500001");
        // The saved contact list holds Dan's formatted number and Ann's plain one as lookup keys.
        // After Dan is deleted, only Ann's entry may remain.
        PreferenceManager.setContactList(new Gson().toJson(Arrays.asList(stored, other)));
        UserProfileActivity profile = open("Contact", String.valueOf(dan), "+91 98765 00007");
        Menu options = ((Toolbar) profile.findViewById(R.id.toolbar)).getMenu();

        // The star item toggles: the first tap sets the row's starred column to 1, and the second
        // sets it back to 0.
        menu(profile, R.id.menu_fav);
        assertEquals(1, column("starred", dan));
        menu(profile, R.id.menu_fav);
        assertEquals(0, column("starred", dan));

        assertEquals("Block", options.findItem(R.id.menu_block).getTitle().toString());
        menu(profile, R.id.menu_block);
        // Blocking "+91 98765 00007" is found under the digits alone, 919876500007, and the menu
        // title flips to Unblock.
        assertTrue(CallUtils.isBlocked("919876500007"));
        assertEquals("Unblock", options.findItem(R.id.menu_block).getTitle().toString());
        // A freshly opened profile for the same contact must also read the blocked state and show
        // Unblock. The later taps still go to the first profile, whose menu is checked.
        Toolbar reopened = open("Contact", String.valueOf(dan), "+91 98765 00007").findViewById(R.id.toolbar);
        assertEquals("Unblock", reopened.getMenu().findItem(R.id.menu_block).getTitle().toString());
        menu(profile, R.id.menu_block);
        assertFalse(CallUtils.isBlocked("919876500007"));
        assertEquals("Block", options.findItem(R.id.menu_block).getTitle().toString());

        menu(profile, R.id.menu_edit);
        // Edit is started for result as ACTION_EDIT on Contacts.CONTENT_URI with Dan's id
        // appended.
        Intent edit = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, dan), edit.getData());

        // Share sends a vCard: the stream URI is CONTENT_VCARD_URI followed by the contact's
        // lookup segment, here "/lookup-Dan Roe".
        menu(profile, R.id.menu_share);
        Intent share = shadowOf(profile).getNextStartedActivity();
        assertEquals(ContactsContract.Contacts.CONTENT_VCARD_TYPE, share.getType());
        assertEquals(ContactsContract.Contacts.CONTENT_VCARD_URI + "/lookup-Dan Roe", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        menu(profile, R.id.menu_delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        Screens.save(confirm.getWindow().getDecorView(), "i4-profile-delete");
        // Delete asks first. The row is still present (COUNT(*) is 1) until the positive button is
        // tapped, and after an idle it is gone.
        assertEquals(1, column("COUNT(*)", dan));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, column("COUNT(*)", dan));
        Contact[] left = new Gson().fromJson(PreferenceManager.getContactList(), Contact[].class);
        assertEquals(1, left.length);
        assertEquals("9876500001", left[0].getLookupKey());
    }

    /**
     * Runs SELECT with the given column text placed directly into the SQL, for the row with this
     * _id, and reads the first value as a long. Passing COUNT(*) gives 1 or 0 for whether the row
     * exists, since that query always returns one row.
     */
    private static long column(String column, long id) {
        Cursor c = DeviceProviders.contacts.db.rawQuery("SELECT " + column + " FROM contacts WHERE _id = ?", new String[]{String.valueOf(id)});
        c.moveToFirst();
        long value = c.getLong(0);
        c.close();
        return value;
    }

    @Test
    public void listScrollsUnderCollapsingAppBar() throws Exception {
        // Fifteen more outgoing calls for Ann, a minute apart and going back from two minutes ago,
        // with the last argument running from 1 to 15. They make the content long enough to
        // scroll.
        for (int i = 1; i <= 15; i++) {
            DeviceProviders.addCall("9876500001", "Ann Lee", OUTGOING_TYPE, now - 120000 - i * 60000, i);
        }
        UserProfileActivity profile = open("Contact", String.valueOf(ann), "9876500001");
        AppBarLayout bar = profile.findViewById(R.id.app_bar);
        // The NestedScrollView sits two parents above the numbers layout, and its
        // CoordinatorLayout behavior must be RecyclerViewAppBarBehavior.
        NestedScrollView content = (NestedScrollView) profile.findViewById(R.id.phoneNumbersLayout).getParent().getParent();
        assertTrue(((CoordinatorLayout.LayoutParams) content.getLayoutParams()).getBehavior() instanceof RecyclerViewAppBarBehavior);

        // The user drags the content up.
        long t = SystemClock.uptimeMillis();
        // A press at y=700 is followed by 30 moves from y=680 up to y=100 in 20-pixel steps, with
        // times from t+20 to t+600 ms, then a release at t+700. This 600-pixel drag must both
        // collapse the bar and scroll the content.
        content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 700, 0));
        for (int y = 680; y >= 100; y -= 20) {
            content.dispatchTouchEvent(MotionEvent.obtain(t, t + 700 - y, MotionEvent.ACTION_MOVE, 200, y, 0));
        }
        content.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 200, 100, 0));
        ShadowLooper.idleMainLooper();
        Screens.save(bar, "i4-profile-collapsed");

        // The photo header is gone, the toolbar stays, and the list sits right under it.
        assertEquals(-bar.getTotalScrollRange(), bar.getTop());
        assertEquals(profile.findViewById(R.id.toolbar).getHeight(), bar.getBottom());
        assertEquals(bar.getBottom(), content.getTop());
        assertTrue(content.getScrollY() > 0);
    }

    @Test
    public void loadedPhotoOpensPreviewAndFailedOneDoesNot() throws Exception {
        // A real 120x120 PNG of one solid color, written to a temp file, becomes Ann's photo. Bob
        // gets a path that does not exist.
        File photo = File.createTempFile("ann", ".png");
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        long bob = DeviceProviders.addContact("Bob Stone", "9876500002", false);
        String update = "UPDATE contacts SET photo_uri = ? WHERE _id = ?";
        DeviceProviders.contacts.db.execSQL(update, new Object[]{photo.getPath(), ann});
        DeviceProviders.contacts.db.execSQL(update, new Object[]{"/no/such/photo.png", bob});

        UserProfileActivity profile = open("Contact", String.valueOf(ann), "9876500001");
        ImageView image = profile.findViewById(R.id.imgProfile);
        // The photo may arrive after open returns, so waitFor polls until the image view has a
        // drawable. The letter tile must then be hidden.
        waitFor(() -> image.getDrawable() != null);
        assertEquals(View.GONE, profile.findViewById(R.id.imgProfileTile).getVisibility());
        Screens.save(image, "i4-profile-photo");
        image.performClick();
        // A tap on the loaded photo starts ImagePreviewActivity with the file path in the "image"
        // extra. That activity, built from the Intent, must load the image too.
        Intent preview = shadowOf(profile).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(photo.getPath(), preview.getStringExtra("image"));
        ImageView full = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get().findViewById(R.id.ivPreview);
        waitFor(() -> full.getDrawable() != null);
        Screens.save(full, "i4-photo-preview");

        // A photo that cannot load leaves the letter tile, and tapping there opens nothing.
        UserProfileActivity noPhoto = open("Contact", String.valueOf(bob), "9876500002");
        waitFor(() -> noPhoto.findViewById(R.id.imgProfileTile).getVisibility() == View.VISIBLE);
        noPhoto.findViewById(R.id.imgProfile).performClick();
        // With no loaded photo, the tap starts nothing, so getNextStartedActivity returns null.
        assertNull(shadowOf(noPhoto).getNextStartedActivity());
    }
}
