/*
 * Robolectric tests that open MainActivity, switch to the Recent tab and check the call-log list
 * it builds from calls and contacts seeded through DeviceProviders: day headers, grouping of
 * repeated calls, icons and colours, the per-row options, blocking, pull-to-refresh and avatar
 * tiles. Each test seeds its data before building the activity, because the list loads while the
 * activity is set up. Results come from background loads posted to the main looper, so tests poll
 * with waitFor, which sleeps and idles that looper in turn. The fields now, main and recent are
 * set fresh for each test by setUp, openRecent and tab.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.fragments;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altarel.call.blacklist.callblockerfree.callerid.DeviceProviders;
import com.altarel.call.blacklist.callblockerfree.callerid.R;
import com.altarel.call.blacklist.callblockerfree.callerid.Screens;
import com.altarel.call.blacklist.callblockerfree.callerid.activity.MainActivity;
import com.altarel.call.blacklist.callblockerfree.callerid.activity.UserProfileActivity;
import com.altarel.call.blacklist.callblockerfree.callerid.contacts.BlockedContact;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.CallUtils;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.LetterTileProvider;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.PreferenceManager;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static android.provider.CallLog.Calls.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Recent tab as a user opens it from the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecentCallsFragmentTest {

    /**
     * One minute in milliseconds; seeded call times are offsets from now in these units, so 24 *
     * 60 * MIN is one day.
     */
    private static final long MIN = 60000;
    /**
     * Read once per test, so every seeded call and every expected "ago" label share one reference
     * time.
     */
    private long now;
    private MainActivity main;
    private View recent;

    @Before
    public void setUp() {
        DeviceProviders.install();
        // Granted before any activity is built, so the fragment can read the call log and contacts
        // and start calls without a permission prompt.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        now = System.currentTimeMillis();
        // Bob is a saved contact in every test, so his calls show his name, and his row offers no
        // "Add contact".
        DeviceProviders.addContact("Bob Stone", "9876500002", false);
    }

    /**
     * Polls up to 200 rounds. Each round sleeps 20 ms of real time, so background threads can
     * advance, then runs 20 ms of main-looper tasks, so posted results are applied. The final
     * assertion turns a timeout of about 4 s into a test failure instead of a silent return.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Binds the holder to each position in turn, then lets loads still pending on it end. */
    public static void rebind(RecyclerView list, RecyclerView.ViewHolder holder, int... positions) throws InterruptedException {
        // Binding straight through the adapter reuses one holder for several positions in quick
        // succession, as scrolling and refreshes do; the last position is the one the holder must
        // end up showing.
        for (int position : positions) {
            list.getAdapter().onBindViewHolder(holder, position);
        }
        // A fixed 25 rounds (about 500 ms) instead of a condition, because the check is that a
        // late load does not overwrite the holder, and there is no event to wait for.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    public static boolean showsTile(View row, Bitmap tile) {
        Drawable avatar = ((ImageView) row.findViewById(R.id.ivProfile)).getDrawable();
        // Compares pixels with sameAs, since the fragment draws its own bitmap; any drawable that
        // is not a BitmapDrawable gives false.
        return avatar instanceof BitmapDrawable && ((BitmapDrawable) avatar).getBitmap().sameAs(tile);
    }

    private RecyclerView openRecent(int rows) throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        recent = tab(1, RecentCallsFragment.class);
        RecyclerView list = recent.findViewById(R.id.logsRecyclerView);
        // Waits until both the adapter count and the laid-out children equal rows, so
        // getChildAt(i) is adapter position i in these short lists. For rows = 0 it ends as soon
        // as the list is empty.
        waitFor(() -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        return list;
    }

    private View tab(int index, Class<? extends Fragment> type) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(index).select();
        // Idling lets the tab switch's fragment transaction and view creation finish before the
        // fragments are searched.
        ShadowLooper.idleMainLooper();
        View page = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Keeps the last fragment of the given type; returns null when none is attached.
            page = type.isInstance(f) ? f.getView() : page;
        }
        return page;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean shows(ImageView icon, int drawable) {
        Drawable expected = icon.getContext().getResources().getDrawable(drawable, null);
        // Call-type icons are set as backgrounds. Drawables loaded from the same resource share
        // one ConstantState, so comparing those identifies the icon. The icon must also be
        // visible.
        return icon.getVisibility() == View.VISIBLE && icon.getBackground().getConstantState() == expected.getConstantState();
    }

    @Test
    public void listsCallsNewestFirstGroupedUnderDayHeaders() throws Exception {
        DeviceProviders.addCall("9876500009", null, MISSED_TYPE, now - MIN, 0);
        DeviceProviders.addCall("9876500002", "Bob Stone", INCOMING_TYPE, now - 5 * MIN, 65);
        DeviceProviders.addCall("9876500002", "Bob Stone", OUTGOING_TYPE, now - 6 * MIN, 10);
        DeviceProviders.addCall("9876500002", "Bob Stone", MISSED_TYPE, now - 7 * MIN, 0);
        DeviceProviders.addCall("9876500002", "Bob Stone", INCOMING_TYPE, now - 8 * MIN, 3);
        // Exactly one day back, so this call falls under "Yesterday".
        DeviceProviders.addCall("9876500003", null, OUTGOING_TYPE, now - 24 * 60 * MIN, 30);
        // Over a year back, so its header is the full date rather than a relative day.
        long old = now - 400L * 24 * 60 * MIN;
        DeviceProviders.addCall("9876500002", "Bob Stone", INCOMING_TYPE, old, 30);

        // Seven rows: Today, the unknown missed call, Bob's group of four, Yesterday, 9876500003,
        // the date header and Bob's old call.
        RecyclerView list = openRecent(7);
        Screens.save(list, "i4-recent");

        assertEquals("Today", text(list.getChildAt(0), R.id.text));
        View missed = list.getChildAt(1);
        assertEquals("9876500009", text(missed, R.id.text));
        assertEquals("1 min ago", text(missed, R.id.txtCallTime));
        assertTrue(shows(missed.findViewById(R.id.ivCallType), R.drawable.iv_misscalled));
        // A missed call from an unknown number is drawn in R.color.block; Bob's old answered call
        // below is black.
        assertEquals(main.getResources().getColor(R.color.block), ((TextView) missed.findViewById(R.id.text)).getCurrentTextColor());

        // Four calls in a row from Bob: one row, three icons newest first, and the count.
        View bob = list.getChildAt(2);
        assertEquals("Bob Stone", text(bob, R.id.text));
        assertEquals("5 mins ago", text(bob, R.id.txtCallTime));
        assertTrue(shows(bob.findViewById(R.id.ivCallType), R.drawable.iv_incomingcall));
        assertTrue(shows(bob.findViewById(R.id.ivCallType1), R.drawable.iv_outgoingcall));
        assertTrue(shows(bob.findViewById(R.id.ivCallType2), R.drawable.iv_misscalled));
        assertEquals("(4),", text(bob, R.id.txtCallCount));

        assertEquals("Yesterday", text(list.getChildAt(3), R.id.text));
        assertEquals("9876500003", text(list.getChildAt(4), R.id.text));
        // A single call hides the second icon slot.
        assertEquals(View.GONE, list.getChildAt(4).findViewById(R.id.ivCallType1).getVisibility());
        assertEquals(DateFormat.format("MMM dd, yyyy", old).toString(), text(list.getChildAt(5), R.id.text));
        assertEquals("Bob Stone", text(list.getChildAt(6), R.id.text));
        assertTrue(shows(list.getChildAt(6).findViewById(R.id.ivCallType), R.drawable.iv_incomingcall));
        assertEquals(main.getResources().getColor(R.color.black), ((TextView) list.getChildAt(6).findViewById(R.id.text)).getCurrentTextColor());

        // Bob's holder, bound again and then to the number-only row before its tile load ends (as
        // the row-by-row fill and the final refresh do), keeps that row's own tile.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(2);
        // Binding position 2 and then 1 leaves the holder on the unknown missed row. After the
        // pending loads end, it must show the default avatar built with "1" at the letter-tile
        // size, not Bob's tile.
        rebind(list, holder, 2, 1);
        int size = main.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        Bitmap own = new LetterTileProvider(main).createDefaultAvatar("1", size, size);
        assertTrue(showsTile(holder.itemView, own));
    }

    @Test
    public void rowOptionsAddMessageBlockAndCall() throws Exception {
        // Stored with country code and spaces; the later asserts expect 9876500009 in extras and
        // URIs.
        DeviceProviders.addCall("+91 98765 00009", null, MISSED_TYPE, now - MIN, 0);
        DeviceProviders.addCall("9876500002", "Bob Stone", INCOMING_TYPE, now - 2 * MIN, 65);
        // Three rows: Today, the unknown caller, Bob.
        RecyclerView list = openRecent(3);
        Application app = RuntimeEnvironment.getApplication();

        // A known caller offers no "Add contact".
        list.getChildAt(2).findViewById(R.id.detailLayout).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.optionsLinear).getVisibility());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.addToContactLinear).getVisibility());

        // Opening another row closes the first.
        list.getChildAt(1).findViewById(R.id.detailLayout).performClick();
        ShadowLooper.idleMainLooper();
        View unknown = list.getChildAt(1);
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.optionsLinear).getVisibility());
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.optionsLinear).getVisibility());
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.addToContactLinear).getVisibility());
        assertEquals("Block spam", text(unknown, R.id.txtBlockReport));
        Screens.save(list, "i4-recent-options");

        unknown.findViewById(R.id.addToContactLinear).performClick();
        // getNextStartedActivity takes started intents oldest first, so each click is checked
        // against the intent it started.
        assertEquals("9876500009", shadowOf(app).getNextStartedActivity().getStringExtra("phone"));

        unknown.findViewById(R.id.sendMessageLinear).performClick();
        assertEquals("sms:9876500009", shadowOf(app).getNextStartedActivity().getData().toString());

        unknown.findViewById(R.id.imgCall).performClick();
        assertEquals("tel:9876500009", shadowOf(app).getNextStartedActivity().getData().toString());

        // Block stores the number in the one block list; the label flips, and back again.
        unknown.findViewById(R.id.blockReportLinear).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(CallUtils.isBlocked("9876500009"));
        BlockedContact[] stored = new Gson().fromJson(PreferenceManager.getBlockedContacts(), BlockedContact[].class);
        assertEquals(1, stored.length);
        assertEquals("9876500009", stored[0].getNumber());
        assertEquals("Unblock", text(list.getChildAt(1), R.id.txtBlockReport));
        list.getChildAt(1).findViewById(R.id.blockReportLinear).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(CallUtils.isBlocked("9876500009"));
        assertEquals("Block spam", text(list.getChildAt(1), R.id.txtBlockReport));

        // The detail area opens UserProfileActivity for the row's number.
        list.getChildAt(1).findViewById(R.id.detailLinear).performClick();
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("9876500009", profile.getStringExtra("contactNumber"));

        // Blocked again, the number is what the Block tab lists.
        list.getChildAt(1).findViewById(R.id.blockReportLinear).performClick();
        RecyclerView blocked = tab(3, BlockFragment.class).findViewById(R.id.emoji_recylerView);
        assertEquals(1, blocked.getChildCount());
        assertEquals("9876500009", text(blocked.getChildAt(0), R.id.txt_number));
    }

    @Test
    public void emptyLogShowsNoDataAndPullToRefreshReloads() throws Exception {
        RecyclerView list = openRecent(0);
        TextView noData = recent.findViewById(R.id.txtNoData);
        // openRecent(0) returns once the list is empty, but the no-data label can appear later, so
        // it is awaited separately.
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        Screens.save(list, "i4-recent-empty");

        // Added after the first load, so it only shows after a reload.
        DeviceProviders.addCall("9876500002", "Bob Stone", OUTGOING_TYPE, now - MIN, 20);
        SwipeRefreshLayout refresh = recent.findViewById(R.id.swipe_refresh);
        pullDown(refresh);
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals("Bob Stone", text(list.getChildAt(1), R.id.text));
        assertEquals(View.GONE, noData.getVisibility());
        // The fragment must clear the spinner once the reload finishes.
        assertFalse(refresh.isRefreshing());
    }

    /** A finished pull hands over to the listener the fragment set (its spinner animation does not run here). */
    private static void pullDown(SwipeRefreshLayout view) throws Exception {
        // The listener is a private field of the support SwipeRefreshLayout, so it is reached by
        // reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Set first, so the fragment sees the same refreshing state a real pull leaves, then its
        // listener runs on the test thread.
        view.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
    }

    @Test
    public void privateCallOnTopAndACallAYearAgoUnderItsDate() throws Exception {
        // One calendar year back, keeping the same time of day, so the expected header is that
        // day's full date.
        java.util.Calendar yearAgo = java.util.Calendar.getInstance();
        yearAgo.add(java.util.Calendar.YEAR, -1);
        // An empty number stands for a hidden caller. It is the newest call, so it is first under
        // Today with empty text.
        DeviceProviders.addCall("", null, INCOMING_TYPE, now - MIN, 0);
        DeviceProviders.addCall("9876500002", "Bob Stone", INCOMING_TYPE, now - 5 * MIN, 65);
        DeviceProviders.addCall("9876500004", null, OUTGOING_TYPE, yearAgo.getTimeInMillis(), 30);

        RecyclerView list = openRecent(5);
        assertEquals("Today", text(list.getChildAt(0), R.id.text));
        assertEquals("", text(list.getChildAt(1), R.id.text));
        assertEquals("Bob Stone", text(list.getChildAt(2), R.id.text));
        assertEquals(DateFormat.format("MMM dd, yyyy", yearAgo).toString(), text(list.getChildAt(3), R.id.text));
        assertEquals("9876500004", text(list.getChildAt(4), R.id.text));
    }

    @Test
    public void pullsDuringALoadListEachCallOnce() throws Exception {
        for (int i = 0; i < 60; i++) {
            // Sixty calls a minute apart, numbered from 9876500100 upward; the newest is
            // 9876500100. With one Today header, that is 61 rows.
            DeviceProviders.addCall(String.valueOf(9876500100L + i), null, INCOMING_TYPE, now - (i + 1) * MIN, 5);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        recent = tab(1, RecentCallsFragment.class);
        RecyclerView list = recent.findViewById(R.id.logsRecyclerView);
        SwipeRefreshLayout refresh = recent.findViewById(R.id.swipe_refresh);
        // Also waits for the spinner to stop, so the first load has fully finished before any
        // pull.
        waitFor(() -> list.getAdapter().getItemCount() == 61 && !refresh.isRefreshing());
        // The fragment object is needed to read its private loadTask field.
        Object fragment = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RecentCallsFragment).findFirst().get();

        // A load's rows reach the list only on the UI thread, not while the load reads the log.
        pullDown(refresh);
        ((android.os.AsyncTask<?, ?, ?>) org.robolectric.util.ReflectionHelpers.getField(fragment, "loadTask")).get();
        // get() blocked the test thread until the background part ended, without idling the main
        // looper. So posted rows are not applied yet, and an empty adapter shows the old rows were
        // removed and new ones arrive only on the UI thread.
        assertEquals(0, list.getAdapter().getItemCount());
        waitFor(() -> list.getAdapter().getItemCount() == 61 && !refresh.isRefreshing());

        // A second pull while a load runs: only the new load's rows stay.
        pullDown(refresh);
        // Lets the first load start before the second pull replaces it. The test then waits on the
        // newer loadTask, and 61 rows, not 122, must remain.
        Thread.sleep(20);
        pullDown(refresh);
        ((android.os.AsyncTask<?, ?, ?>) org.robolectric.util.ReflectionHelpers.getField(fragment, "loadTask")).get();
        waitFor(() -> list.getAdapter().getItemCount() == 61 && !refresh.isRefreshing());
        assertEquals("Today", text(list.getChildAt(0), R.id.text));
        // The newest numbers stay first after the overlapping loads.
        assertEquals("9876500100", text(list.getChildAt(1), R.id.text));
        assertEquals("9876500101", text(list.getChildAt(2), R.id.text));
    }

    @Test
    public void aContactPhotoThatFailsGivesItsRowATileAndSparesARecycledHolder() throws Exception {
        long cara = DeviceProviders.addContact("Cara Diaz", "9876500003", false);
        // addContact returns the contact id, to which a photo row with null data is attached, so
        // the photo cannot be read.
        DeviceProviders.addData(cara, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE, null, null, null);
        DeviceProviders.addCall("9876500009", null, MISSED_TYPE, now - MIN, 0);
        DeviceProviders.addCall("9876500003", "Cara Diaz", INCOMING_TYPE, now - 2 * MIN, 65);
        RecyclerView list = openRecent(3);
        int size = main.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        // The photo cannot be read, so Cara's row ends with her initials.
        Bitmap initials = new LetterTileProvider(main).createLetterTile("CD", "2", size, size);
        // The photo load is asynchronous, so the initials tile is awaited rather than checked at
        // once.
        waitFor(() -> showsTile(list.getChildAt(2), initials));

        // Her holder, bound again and then to the number-only row while her photo still loads,
        // keeps that row's own tile.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(2);
        // Same reuse as in the first test, but while Cara's photo load may still be pending.
        rebind(list, holder, 2, 1);
        Bitmap own = new LetterTileProvider(main).createDefaultAvatar("1", size, size);
        assertTrue(showsTile(holder.itemView, own));
    }
}
