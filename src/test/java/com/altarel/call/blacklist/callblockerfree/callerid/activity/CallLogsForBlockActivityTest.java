/*
 * Fills the in-memory call log or contacts, opens the picker activity from the Block tab, ticks
 * and filters rows, saves, and hands the picker's result back to MainActivity by hand. The tests
 * check the picker's rows and selection count, the entries stored through PreferenceManager, what
 * the Block tab lists and what CallUtils.isBlocked matches. A third test checks that a recycled
 * row keeps its own letter tile while another contact's photo fails to load.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.CallLog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.altarel.call.blacklist.callblockerfree.callerid.DeviceProviders;
import com.altarel.call.blacklist.callblockerfree.callerid.R;
import com.altarel.call.blacklist.callblockerfree.callerid.Screens;
import com.altarel.call.blacklist.callblockerfree.callerid.contacts.BlockedContact;
import com.altarel.call.blacklist.callblockerfree.callerid.contacts.ContactFetcher;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.CallUtils;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.LetterTileProvider;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.PreferenceManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.altarel.call.blacklist.callblockerfree.callerid.fragments.BlockFragmentTest.*;
import static com.altarel.call.blacklist.callblockerfree.callerid.fragments.RecentCallsFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Adding from the call log or from contacts: tick, filter, save, and the Block tab shows them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallLogsForBlockActivityTest {

    @Before
    public void setUp() {
        DeviceProviders.install();
    }

    /**
     * Reads only the rows the RecyclerView has laid out as children, which covers every entry in
     * these short lists.
     */
    private static List<String> pickerRows(Activity picker) {
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.txtNameOrNumber)).getText().toString());
        }
        return texts;
    }

    private static View row(Activity picker, int i) {
        return ((RecyclerView) picker.findViewById(R.id.recyclerView)).getChildAt(i);
    }

    /**
     * A click toggles the row's tick; idling lets the count text and the save button update.
     */
    private static void tick(Activity picker, int i) {
        row(picker, i).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String selected(Activity picker) {
        return ((TextView) picker.findViewById(R.id.txtSelected)).getText().toString();
    }

    @Test
    public void ticksFromTheCallLogAreBlockedAndShownOnTheTab() throws Exception {
        long now = System.currentTimeMillis();
        // Calls 1 minute, 1 hour, 2 hours and 2.5 hours ago; Bob's number appears twice, and his
        // older missed call must not add a second row.
        DeviceProviders.addCall("9876500002", "Bob Stone", CallLog.Calls.INCOMING_TYPE, now - 60000, 65);
        DeviceProviders.addCall("9876500009", null, CallLog.Calls.MISSED_TYPE, now - 3600000, 0);
        DeviceProviders.addCall("9876500007", null, CallLog.Calls.OUTGOING_TYPE, now - 7200000, 10);
        DeviceProviders.addCall("9876500002", "Bob Stone", CallLog.Calls.MISSED_TYPE, now - 9000000, 0);
        // An earlier caller-ID lookup found a name (and no photo) for one number.
        PreferenceManager.saveSearchedContact(new JSONObject().put("name", "Acme Couriers"), "9876500009");

        MainActivity main = openBlockTab();
        ShadowActivity.IntentForResult started = choose(main, R.id.fromCallsLogLinear);
        Activity picker = Robolectric.buildActivity(CallLogsForBlockActivity.class, started.intent).setup().get();
        View fab = picker.findViewById(R.id.fabSave);
        // Each number once, newest call first; the looked-up name stands for its number.
        assertEquals(Arrays.asList("Bob Stone", "Acme Couriers", "9876500007"), pickerRows(picker));
        // Nothing is ticked, so the save button is hidden.
        assertEquals(View.GONE, fab.getVisibility());

        // Tick, untick, tick again on Bob's row: the count and the button follow each toggle,
        // ending with Bob ticked.
        tick(picker, 0);
        assertEquals("1 selected", selected(picker));
        assertEquals(View.VISIBLE, fab.getVisibility());
        tick(picker, 0);
        assertEquals("0 selected", selected(picker));
        assertEquals(View.GONE, fab.getVisibility());
        tick(picker, 0);

        // Filtering keeps each tick with its own entry.
        ((EditText) picker.findViewById(R.id.etSearch)).setText("0009");
        // The filter matches on the number, not only the shown name: "0009" finds the row shown as
        // Acme Couriers.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Acme Couriers"), pickerRows(picker));
        // Bob's tick does not carry over to the entry now shown at position 0.
        assertFalse(((CheckBox) row(picker, 0).findViewById(R.id.chk_contact)).isChecked());
        tick(picker, 0);
        // Bob, filtered out, still counts, so ticking Acme gives 2.
        assertEquals("2 selected", selected(picker));
        Screens.save(picker.getWindow().getDecorView(), "i5-pick-call-log");

        fab.performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        List<String> numbers = new ArrayList<>();
        for (BlockedContact c : stored()) {
            numbers.add(c.getNumber());
        }
        // Stored by number, Bob before Acme, even though Acme was shown by its looked-up name.
        assertEquals(Arrays.asList("9876500002", "9876500009"), numbers);

        shadowOf(main).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();
        // The tab lists them in reverse of the stored order and shows 9876500009 by its number,
        // not by the looked-up name.
        assertEquals(Arrays.asList("9876500009", "Bob Stone"), rows(main));
        // The empty-state panel is hidden once entries exist.
        assertEquals(View.GONE, blockTab(main).findViewById(R.id.noDataLinear).getVisibility());
        Screens.save(blockTab(main), "i5-block-after-call-log");
    }

    @Test
    public void ticksFromContactsAreBlockedOnceAndShownOnTheTab() throws Exception {
        // Numbers in three forms: spaced, with the +91 country code and bare.
        DeviceProviders.addContact("Ann Lee", "98765 00001", true);
        DeviceProviders.addContact("Cara Diaz", "+91 98765 00003", false);
        DeviceProviders.addContact("Dev Rao", "9876500004", false);
        // The contact sync stores the list the picker reads.
        new ContactFetcher((Application) RuntimeEnvironment.getApplication()).fetchContacts(null);
        MainActivity main = openBlockTab();

        // The same contact is picked in two separate rounds, to check it is stored only once.
        for (int round = 0; round < 2; round++) {
            ShadowActivity.IntentForResult started = choose(main, R.id.fromContactsLinear);
            Activity picker = Robolectric.buildActivity(CallLogsForBlockActivity.class, started.intent).setup().get();
            assertEquals(Arrays.asList("Ann Lee", "Cara Diaz", "Dev Rao"), pickerRows(picker));
            ((EditText) picker.findViewById(R.id.etSearch)).setText("DIAZ");
            ShadowLooper.idleMainLooper();
            // The filter ignores case: "DIAZ" finds Cara Diaz.
            assertEquals(Arrays.asList("Cara Diaz"), pickerRows(picker));
            tick(picker, 0);
            if (round == 0) {
                Screens.save(picker.getWindow().getDecorView(), "i5-pick-contacts");
            }
            picker.findViewById(R.id.fabSave).performClick();
            // The result goes back to MainActivity by hand, as in the call-log test.
            shadowOf(main).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            ShadowLooper.idleMainLooper();
        }
        // Picked twice, stored once, as the national number that incoming calls are checked in.
        assertEquals(Arrays.asList("Cara Diaz"), rows(main));
        // One entry after two picks of the same contact.
        assertEquals(1, stored().size());
        assertTrue(CallUtils.isBlocked("9876500003"));
        // Ann was never picked.
        assertFalse(CallUtils.isBlocked("9876500001"));
    }

    @Test
    public void aPhotoThatFailsLateLeavesARecycledRowItsOwnTile() throws Exception {
        long ann = DeviceProviders.addContact("Ann Lee", "9876500001", false);
        DeviceProviders.addContact("Bob Stone", "9876500002", false);
        // Points Ann's photo at a path that cannot be read, so her photo load fails.
        DeviceProviders.contacts.db.execSQL("UPDATE contacts SET photo_uri = ? WHERE _id = ?", new Object[]{"/no/such/photo.png", ann});
        new ContactFetcher((Application) RuntimeEnvironment.getApplication()).fetchContacts(null);
        // isFromCallLogs set to false opens the picker on contacts without going through
        // MainActivity.
        Intent fromContacts = new Intent(RuntimeEnvironment.getApplication(), CallLogsForBlockActivity.class).putExtra("isFromCallLogs", false);
        Activity picker = Robolectric.buildActivity(CallLogsForBlockActivity.class, fromContacts).setup().get();
        assertEquals(Arrays.asList("Ann Lee", "Bob Stone"), pickerRows(picker));
        // The expected tiles are drawn at the letter_tile_size dimension, for comparison with what
        // the rows show.
        int size = picker.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        Bitmap annTile = new LetterTileProvider(picker).createLetterTile("AL", "0", size, size);
        Bitmap bobTile = new LetterTileProvider(picker).createLetterTile("BS", "1", size, size);
        // Ann's photo cannot be read, so her row ends with her initials.
        waitFor(() -> showsTile(row(picker, 0), annTile) && showsTile(row(picker, 1), bobTile));

        // Bob's holder, bound to Ann and back to Bob while her photo still loads, keeps his tile.
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        // Position 1 is Bob's row, as the picker lists Ann first.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(1);
        rebind(list, holder, 0, 1);
        assertTrue(showsTile(holder.itemView, bobTile));
    }
}
