/*
 * Robolectric tests of the Block tab, the fourth tab of MainActivity, which lists stored blocked
 * entries newest first. The public static helpers open the tab, find its fragment view, read the
 * shown rows, parse the stored JSON, and drive the add-criteria dialog. entry builds a
 * BlockedContact in which the blocked flag marks a begins-with rule and the verified flag marks a
 * contains rule. The tests write entries through PreferenceManager before opening the tab, then
 * check the rows, the icons and unblocking. Later tests reach the tab from the Recent tab, and
 * reuse the photo-recycling checks from RecentCallsFragmentTest.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.fragments;

import android.graphics.Bitmap;
import android.provider.CallLog;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.altarel.call.blacklist.callblockerfree.callerid.DeviceProviders;
import com.altarel.call.blacklist.callblockerfree.callerid.R;
import com.altarel.call.blacklist.callblockerfree.callerid.Screens;
import com.altarel.call.blacklist.callblockerfree.callerid.activity.MainActivity;
import com.altarel.call.blacklist.callblockerfree.callerid.contacts.BlockedContact;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.LetterTileProvider;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.PreferenceManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import de.hdodenhof.circleimageview.CircleImageView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Block tab: the stored entries newest first, unblocking one, the empty state. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlockFragmentTest {

    @Before
    public void setUp() {
        DeviceProviders.install();
    }

    /** The home screen with its Block tab selected, as a user opens it. */
    public static MainActivity openBlockTab() {
        // The Block tab is at index 3. Idling for 500 ms of looper time runs delayed posts due
        // within that span, not just those due now.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        tabs.getTabAt(3).select();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return main;
    }

    public static View blockTab(MainActivity main) {
        // get() throws NoSuchElementException if no BlockFragment exists yet, so call this only
        // after the tab has been created.
        return main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BlockFragment).findFirst().get().getView();
    }

    /** The + button, then one choice of the criteria dialog; returns the screen started for 1001. */
    public static ShadowActivity.IntentForResult choose(MainActivity main, int choiceId) throws Exception {
        // The + button must open the dialog, and a choice must close it before any screen starts.
        blockTab(main).findViewById(R.id.addBlockFab).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Screens.save(dialog.getWindow().getDecorView(), "i5-block-criteria");
        dialog.findViewById(choiceId).performClick();
        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // A fragment's request reaches the activity with the fragment's index in the upper bits.
        assertEquals(1001, started.requestCode & 0xffff);
        return started;
    }

    /** The texts of the rows the tab shows, top first. */
    public static List<String> rows(MainActivity main) {
        // Reads only the children currently laid out, so rows scrolled out of view are not
        // returned.
        RecyclerView list = blockTab(main).findViewById(R.id.emoji_recylerView);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_number)).getText().toString());
        }
        return texts;
    }

    public static List<BlockedContact> stored() {
        List<BlockedContact> list = new Gson().fromJson(PreferenceManager.getBlockedContacts(),
                new TypeToken<List<BlockedContact>>() {}.getType());
        // Gson yields null for an empty string, which this turns into an empty list.
        return list == null ? new ArrayList<>() : list;
    }

    private static BlockedContact entry(String number, String name, boolean beginsWith, boolean contains) {
        BlockedContact c = new BlockedContact();
        c.setNumber(number);
        // Keeps only digits and %: "+1 (40) 5%" becomes "1405%", while "%555%" and "9876500001"
        // are unchanged.
        c.setSubtype(number.replaceAll("[^0-9%]", ""));
        c.setName(name);
        c.setBlocked(beginsWith);
        c.setVerified(contains);
        return c;
    }

    @Test
    public void tabListsEntriesNewestFirstAndUnblockRemovesThatOne() throws Exception {
        // Stored oldest first, as every screen that blocks appends.
        PreferenceManager.setBlockedContacts(new Gson().toJson(Arrays.asList(
                entry("9876500001", "Ann Lee", false, false),
                entry("140%", null, true, false),
                entry("%555%", null, false, true),
                entry("9876500009", "", false, false))));
        // Stored oldest first, so the rows come out reversed. An entry with a name shows the name,
        // one with an empty name shows its number, and each % shows as ?.
        MainActivity main = openBlockTab();
        View tab = blockTab(main);
        assertEquals(View.GONE, tab.findViewById(R.id.noDataLinear).getVisibility());
        assertEquals(Arrays.asList("9876500009", "?555?", "140?", "Ann Lee"), rows(main));
        Screens.save(tab, "i5-block-tab");

        RecyclerView list = tab.findViewById(R.id.emoji_recylerView);
        // Row 1 is the contains entry "%555%" and row 2 the begins-with entry "140%". Only the
        // contains row's avatar has a border of 1.
        CircleImageView contains = list.getChildAt(1).findViewById(R.id.ivProfile);
        CircleImageView beginsWith = list.getChildAt(2).findViewById(R.id.ivProfile);
        assertEquals(R.drawable.icn_number_contains, shadowOf(contains.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.icn_number_begins_with, shadowOf(beginsWith.getDrawable()).getCreatedFromResId());
        assertEquals(1, contains.getBorderWidth());
        assertEquals(0, ((CircleImageView) list.getChildAt(3).findViewById(R.id.ivProfile)).getBorderWidth());

        // Unblocking the begins-with row removes exactly that entry, from the list and the screen.
        list.getChildAt(2).findViewById(R.id.unblock).performClick();
        ShadowLooper.idleMainLooper();
        List<String> left = new ArrayList<>();
        for (BlockedContact c : stored()) {
            left.add(c.getNumber());
        }
        // Only "140%" is gone, and the remaining entries keep their stored order.
        assertEquals(Arrays.asList("9876500001", "%555%", "9876500009"), left);
        assertEquals(Arrays.asList("9876500009", "?555?", "Ann Lee"), rows(main));

        // Another screen blocks a number while the tab is up; unblocking the top row removes that
        // row's entry only, and the tab then shows the stored list.
        List<BlockedContact> now = stored();
        // This entry is written to the store but not to the shown adapter. Position 0 of a freshly
        // reversed list would now be 9876500077, while the tab still shows 9876500009 there.
        now.add(entry("9876500077", null, false, false));
        PreferenceManager.setBlockedContacts(new Gson().toJson(now));
        list.getChildAt(0).findViewById(R.id.unblock).performClick();
        ShadowLooper.idleMainLooper();
        left.clear();
        for (BlockedContact c : stored()) {
            left.add(c.getNumber());
        }
        // The click removed 9876500009, the entry the clicked row showed, not the one now newest
        // in the store.
        assertEquals(Arrays.asList("9876500001", "%555%", "9876500077"), left);
        assertEquals(Arrays.asList("9876500077", "?555?", "Ann Lee"), rows(main));
    }

    @Test
    public void emptyOrUnreadableListShowsNoDataAndNoBanner() throws Exception {
        // An empty string, an empty array and text that is not JSON must all end in the same empty
        // state.
        for (String json : new String[]{"", "[]", "not json"}) {
            PreferenceManager.setBlockedContacts(json);
            View tab = blockTab(openBlockTab());
            assertEquals(View.VISIBLE, tab.findViewById(R.id.noDataLinear).getVisibility());
            assertEquals("Seems good that you do not need to block any contacts yet.",
                    ((TextView) tab.findViewById(R.id.txtNoData)).getText().toString());
            assertEquals(View.GONE, tab.findViewById(R.id.emoji_recylerView).getVisibility());
            // The banner ad stays hidden as long as the tab has nothing to list.
            assertEquals(View.GONE, tab.findViewById(R.id.bannerAdView).getVisibility());
            if (json.isEmpty()) {
                Screens.save(tab, "i5-block-empty");
            }
        }
    }

    /** Turns to a page at once (a smooth scroll never settles here, so its pages would stay). */
    private static void select(MainActivity main, int page) {
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(page, false);
        ShadowLooper.idleMainLooper();
    }

    /** The Recent tab's row of that name, once the tab has read the call log. */
    private static View recentRow(MainActivity main, String name) throws InterruptedException {
        // Page 1 of the pager is the Recent tab.
        select(main, 1);
        // Up to 100 passes, each advancing looper time by 50 ms and then sleeping 50 ms of real
        // time so the call-log read can finish. The list may not exist yet, hence the null check.
        for (int wait = 0; wait < 100; wait++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            RecyclerView logs = main.findViewById(R.id.logsRecyclerView);
            for (int i = 0; logs != null && i < logs.getChildCount(); i++) {
                if (name.equals(((TextView) logs.getChildAt(i).findViewById(R.id.text)).getText().toString())) {
                    return logs.getChildAt(i);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void blockingAndUnblockingInRecentChangeTheTabList() throws Exception {
        // One incoming call from Bob Stone, a minute old. In the Recent tab it shows his name.
        DeviceProviders.addCall("9876500002", "Bob Stone", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis() - 60000, 65);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // First pass: expanding the row offers "Block spam", and clicking it lists Bob Stone in
        // the Block tab. Second pass: the row offers "Unblock", and clicking it empties the tab.
        for (String expected : new String[]{"Block spam", "Unblock"}) {
            recentRow(main, "Bob Stone").findViewById(R.id.detailLayout).performClick();
            ShadowLooper.idleMainLooper();
            View row = recentRow(main, "Bob Stone");
            assertEquals(expected, ((TextView) row.findViewById(R.id.txtBlockReport)).getText().toString());
            row.findViewById(R.id.blockReportLinear).performClick();
            select(main, 3);
            // Turning to page 3 re-reads the store, so the rows show each click's effect.
            assertEquals(expected.equals("Unblock") ? Arrays.asList() : Arrays.asList("Bob Stone"), rows(main));
        }
        assertEquals(View.VISIBLE, blockTab(main).findViewById(R.id.noDataLinear).getVisibility());
    }

    @Test
    public void aPhotoThatFailsLateLeavesARecycledRowItsOwnIcon() throws Exception {
        BlockedContact ann = entry("9876500001", "Ann Lee", false, false);
        ann.setPhoto("/no/such/photo.png");
        // Newest first puts the contains entry at position 0 and Ann at position 1.
        PreferenceManager.setBlockedContacts(new Gson().toJson(Arrays.asList(ann, entry("%555%", null, false, true))));
        MainActivity main = openBlockTab();
        RecyclerView list = blockTab(main).findViewById(R.id.emoji_recylerView);
        int size = main.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        // The bitmap Ann's row must show once her photo fails, compared pixel by pixel through the
        // shared helper.
        Bitmap initials = new LetterTileProvider(main).createLetterTile("AL", "1", size, size);
        // Ann's photo cannot be read, so her row ends with her initials.
        RecentCallsFragmentTest.waitFor(() -> RecentCallsFragmentTest.showsTile(list.getChildAt(1), initials));

        // The contains row's holder, bound to Ann and back while her photo still loads, keeps its icon.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        RecentCallsFragmentTest.rebind(list, holder, 1, 0);
        CircleImageView avatar = holder.itemView.findViewById(R.id.ivProfile);
        // Had Ann's late failure reached this holder, it would show her initials instead of the
        // contains icon.
        assertEquals(R.drawable.icn_number_contains, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }
}
