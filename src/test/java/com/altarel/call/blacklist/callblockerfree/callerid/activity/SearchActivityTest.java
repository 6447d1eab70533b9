/*
 * Seeds three contacts and runs ContactFetcher.fetchContacts(null). It then reaches SearchActivity
 * the way a user does: a click on the home screen's search menu item, then the Intent that click
 * queued. Each test types into the search field and reads the names of the rows the RecyclerView
 * has laid out. The three fields hold that activity and its two views. The photo test replaces
 * them with a fresh activity after changing a contact's stored photo path.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.altarel.call.blacklist.callblockerfree.callerid.DeviceProviders;
import com.altarel.call.blacklist.callblockerfree.callerid.R;
import com.altarel.call.blacklist.callblockerfree.callerid.Screens;
import com.altarel.call.blacklist.callblockerfree.callerid.contacts.ContactFetcher;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.LetterTileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.altarel.call.blacklist.callblockerfree.callerid.fragments.RecentCallsFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The search screen, opened from the home screen's search action, over the stored contacts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchActivityTest {

    private SearchActivity search;
    private EditText field;
    private RecyclerView list;

    @Before
    public void setUp() {
        DeviceProviders.install();
        // Ann's number is stored with a space. The later query "6500001" spans that space and
        // still finds her, so matching works across the space.
        DeviceProviders.addContact("Ann Lee", "98765 00001", false);
        DeviceProviders.addContact("Bob Stone", "9876500002", false);
        DeviceProviders.addContact("Cara Diaz", "9123400003", false);
        // The fetch runs after the contacts are added and before any activity is built, so the
        // search has these three contacts to match.
        new ContactFetcher(RuntimeEnvironment.getApplication()).fetchContacts(null);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_search);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), opened.getComponent().getClassName());
        search = Robolectric.buildActivity(SearchActivity.class, opened).setup().get();
        field = search.findViewById(R.id.search_bar_text);
        list = search.findViewById(R.id.contactsRecyclerView);
    }

    /**
     * Idles the main looper first, so the filtering and layout posted after setText have run. It
     * then collects txtName from each child the RecyclerView currently holds; rows that are not
     * laid out are not counted.
     */
    private List<String> shown() {
        ShadowLooper.idleMainLooper();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txtName)).getText().toString());
        }
        return names;
    }

    @Test
    public void typingFiltersByNameOrNumberAndClearEmptiesIt() throws Exception {
        // Name matching ignores case: "ann" and "LEE" both find Ann Lee.
        field.setText("ann");
        assertEquals(Arrays.asList("Ann Lee"), shown());
        Screens.save(search.getWindow().getDecorView(), "i3-search");

        field.setText("LEE");
        assertEquals(Arrays.asList("Ann Lee"), shown());
        field.setText("6500001");
        assertEquals(Arrays.asList("Ann Lee"), shown());
        // "98765" finds Ann, whose number has a space, and Bob, but not Cara, whose number starts
        // 91234. "s" matches only Bob Stone, since neither Ann Lee nor Cara Diaz contains an s.
        field.setText("98765");
        assertEquals(Arrays.asList("Ann Lee", "Bob Stone"), shown());
        field.setText("s");
        assertEquals(Arrays.asList("Bob Stone"), shown());
        field.setText("zz");
        assertEquals(new ArrayList<String>(), shown());

        // The clear button shows only while there is text. Its click must empty the field, hide
        // the button and leave an empty list, so an empty query shows no contacts rather than all
        // of them.
        field.setText("diaz");
        View clear = search.findViewById(R.id.clear_btn);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", field.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
        assertEquals(new ArrayList<String>(), shown());

        // Input made only of spaces counts as empty: no rows, and the clear button stays hidden.
        field.setText("   ");
        assertEquals(new ArrayList<String>(), shown());
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void searchKeyRunsTheSearchAndBackArrowCloses() {
        InputMethodManager keyboard = (InputMethodManager) search.getSystemService(Context.INPUT_METHOD_SERVICE);
        field.setText("bob");
        keyboard.showSoftInput(field, 0);
        // Firing IME_ACTION_SEARCH on the field acts as the keyboard's search key. The screen must
        // filter, hide the soft keyboard shown just before, and stay open.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList("Bob Stone"), shown());
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        assertFalse(search.isFinishing());

        Toolbar toolbar = search.findViewById(R.id.toolbar);
        // The navigation arrow is found as an ImageButton child of the toolbar, and clicking it
        // must finish the activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(search.isFinishing());
    }

    @Test
    public void aPhotoThatFailsLateLeavesARecycledRowItsOwnTile() throws Exception {
        // Bob gets a photo path that does not exist. Contacts are fetched again so the new path is
        // picked up before a fresh SearchActivity is built, this time without the home screen's
        // Intent.
        DeviceProviders.contacts.db.execSQL("UPDATE contacts SET photo_uri = ? WHERE display_name = ?", new Object[]{"/no/such/photo.png", "Bob Stone"});
        new ContactFetcher(RuntimeEnvironment.getApplication()).fetchContacts(null);
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        list = search.findViewById(R.id.contactsRecyclerView);
        ((EditText) search.findViewById(R.id.search_bar_text)).setText("98765");
        assertEquals(Arrays.asList("Ann Lee", "Bob Stone"), shown());
        // The expected tiles are drawn from each person's initials and a key string, at the tile
        // size taken from resources, so they can be compared pixel for pixel with the rows.
        int size = search.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        Bitmap ann = new LetterTileProvider(search).createLetterTile("AL", "0", size, size);
        Bitmap bob = new LetterTileProvider(search).createLetterTile("BS", "1", size, size);
        // Bob's photo cannot be read, so his row ends with his initials.
        waitFor(() -> showsTile(list.findViewHolderForAdapterPosition(1).itemView, bob) && showsTile(list.findViewHolderForAdapterPosition(0).itemView, ann));

        // Ann's holder, bound to Bob and back to Ann while his photo still loads, keeps her tile.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        rebind(list, holder, 1, 0);
        assertTrue(showsTile(list.findViewHolderForAdapterPosition(0).itemView, ann));
    }
}
