/*
 * Robolectric tests of the Contacts tab, the third tab of MainActivity, fed from contacts stored
 * by ContactFetcher. setUp adds five contacts out of name order, with Cara Diaz as the only
 * favourite. open stores them, grants CALL_PHONE, opens the tab, and keeps the activity and list
 * in fields for row and text. The tests check the row order and section letters, the clicks on a
 * row, the letter shown while scrolling, and that a late photo failure stays off a recycled row.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.fragments;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altarel.call.blacklist.callblockerfree.callerid.DeviceProviders;
import com.altarel.call.blacklist.callblockerfree.callerid.R;
import com.altarel.call.blacklist.callblockerfree.callerid.Screens;
import com.altarel.call.blacklist.callblockerfree.callerid.activity.MainActivity;
import com.altarel.call.blacklist.callblockerfree.callerid.activity.UserProfileActivity;
import com.altarel.call.blacklist.callblockerfree.callerid.contacts.ContactFetcher;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.ContactUploadService;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.LetterTileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Contacts tab: stored contacts in name order under section letters, favourites on top. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsFragmentTest {

    private MainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() {
        ContactUploadService.uploading = false;
        ContactUploadService.setUploadListener(null);
        DeviceProviders.install();
        DeviceProviders.addContact("Cara Diaz", "9876500003", true);
        DeviceProviders.addContact("Bob Stone", "9876500002", false);
        DeviceProviders.addContact("Ann Lee", "9876500001", false);
        DeviceProviders.addContact("Abe Ray", "9876500004", false);
        // Inserted out of name order, so the tab's order comes from sorting, not from insertion.
        DeviceProviders.addContact("Dan Moss", "9876500005", false);
    }

    private void open() {
        new ContactFetcher(RuntimeEnvironment.getApplication()).fetchContacts(null);
        // CALL_PHONE lets the call icon start ACTION_CALL directly.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        list = main.findViewById(R.id.contactsRecyclerView);
    }

    private View row(int position) {
        // Returns null for a position with no bound holder, so this works only for rows currently
        // laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        View view = row.findViewById(id);
        // A hidden section letter reads as "", so rows without a header compare against an empty
        // string.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
    }

    @Test
    public void listsContactsInNameOrderWithLettersAndTheFavouriteOnTop() throws Exception {
        open();
        Screens.save(list, "i3-contacts-tab");
        // The favourite comes first with no letter. After it, a letter heads only the first name
        // of each letter, so Ann Lee under A has none. Cara Diaz appears twice.
        String[][] expected = {{"", "Cara Diaz"}, {"A", "Abe Ray"}, {"", "Ann Lee"}, {"B", "Bob Stone"},
                {"C", "Cara Diaz"}, {"D", "Dan Moss"}};
        assertEquals(expected.length, list.getAdapter().getItemCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], text(row(i), R.id.section_title));
            assertEquals(expected[i][1], text(row(i), R.id.txtName));
            assertEquals(i == 0, row(i).findViewById(R.id.icnFavorite).getVisibility() == View.VISIBLE);
            // A width above 200 px shows the row was laid out across the list rather than
            // collapsed.
            assertTrue(row(i).findViewById(R.id.detailedLayout).getWidth() > 200);
        }
        assertEquals("9876500002", text(row(3), R.id.txtNumber));
    }

    @Test
    public void tappingARowOpensTheProfileAndTheCallIconCalls() {
        open();
        // Row 3 is Bob Stone. Clicking the row opens his profile with his number in the
        // "contactNumber" extra.
        row(3).findViewById(R.id.detailedLayout).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("9876500002", profile.getStringExtra("contactNumber"));

        row(3).findViewById(R.id.imgCall).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:9876500002"), call.getData());
    }

    @Test
    public void scrollingKeepsTheTopRowsLetterInSight() throws Exception {
        for (int i = 10; i < 20; i++) {
            // Adds Eve 10 to Eve 19, numbers 9876500010 to 9876500019, so the list is long enough
            // to scroll.
            DeviceProviders.addContact("Eve " + i, "98765000" + i, false);
        }
        open();
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(4, 0);
        ShadowLooper.idleMainLooper();
        list.scrollBy(0, 10);
        Screens.save(list, "i3-contacts-scrolled");
        assertEquals("Cara Diaz", text(list.getChildAt(0), R.id.txtName));
        TextView overlay = (TextView) ((ViewGroup) main.findViewById(R.id.index_layout)).getChildAt(1);
        // The second child of the index layout is the floating letter. If it is hidden, the top
        // row's own header must show the letter instead.
        String letter = overlay.getVisibility() == View.VISIBLE ? overlay.getText().toString() : text(list.getChildAt(0), R.id.section_title);
        assertEquals("C", letter);
    }

    @Test
    public void aPhotoThatFailsLateLeavesARecycledRowItsOwnTile() throws Exception {
        // Writes straight into the fake provider's table, giving only Bob Stone a photo path that
        // cannot be read.
        DeviceProviders.contacts.db.execSQL("UPDATE contacts SET photo_uri = ? WHERE display_name = ?", new Object[]{"/no/such/photo.png", "Bob Stone"});
        open();
        int size = main.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        Bitmap ann = new LetterTileProvider(main).createLetterTile("AL", "2", size, size);
        Bitmap bob = new LetterTileProvider(main).createLetterTile("BS", "3", size, size);
        // Bob's photo cannot be read, so his row ends with his initials.
        RecentCallsFragmentTest.waitFor(() -> RecentCallsFragmentTest.showsTile(row(3), bob) && RecentCallsFragmentTest.showsTile(row(2), ann));

        // Ann's holder, bound to Bob and back to Ann while his photo still loads, keeps her tile.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(2);
        RecentCallsFragmentTest.rebind(list, holder, 3, 2);
        assertTrue(RecentCallsFragmentTest.showsTile(holder.itemView, ann));
    }
}
