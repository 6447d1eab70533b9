/*
 * Drives the Block tab's add screen through its three entry choices, handing each add activity's
 * result back to MainActivity by hand. It then checks the tab's rows, the stored BlockedContact
 * entries and what CallUtils.isBlocked makes of them. A second test checks that input without
 * digits is refused with a toast, the screen stays open and nothing is stored.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.activity;

import android.app.Activity;
import android.widget.EditText;

import com.altarel.call.blacklist.callblockerfree.callerid.DeviceProviders;
import com.altarel.call.blacklist.callblockerfree.callerid.R;
import com.altarel.call.blacklist.callblockerfree.callerid.Screens;
import com.altarel.call.blacklist.callblockerfree.callerid.contacts.BlockedContact;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.CallUtils;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.altarel.call.blacklist.callblockerfree.callerid.fragments.BlockFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Adding a typed number, a begins-with rule or a contains rule from the Block tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddCustomNumberToBlockListTest {

    @Before
    public void setUp() {
        // Each test starts with empty contacts and call-log providers.
        DeviceProviders.install();
    }

    @Test
    public void eachTypeSavesItsRuleAndTheTabShowsIt() throws Exception {
        MainActivity main = openBlockTab();
        // choices and typed are paired by index: a plain number, a begins-with prefix and a
        // contains fragment.
        int[] choices = {R.id.inputNumberLinear, R.id.numberBeginsWith, R.id.numberContains};
        String[] typed = {"98765 00011", "140", "555"};
        for (int i = 0; i < choices.length; i++) {
            ShadowActivity.IntentForResult started = choose(main, choices[i]);
            Activity add = Robolectric.buildActivity(AddCustomNumberToBlockList.class, started.intent).setup().get();
            ((EditText) add.findViewById(R.id.etNumber)).setText(typed[i]);
            if (i == 1) {
                Screens.save(add.getWindow().getDecorView(), "i5-add-begins-with");
            }
            add.findViewById(R.id.btnSave).performClick();
            assertTrue(add.isFinishing());
            // Robolectric does not deliver the result by itself; receiveResult passes it to
            // MainActivity as if the add screen had returned.
            shadowOf(main).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
            ShadowLooper.idleMainLooper();
        }
        // Newest entry first; the begins-with rule shows as "140?", the contains rule as "?555?",
        // and the plain number keeps its typed space.
        assertEquals(Arrays.asList("?555?", "140?", "98765 00011"), rows(main));
        Screens.save(blockTab(main), "i5-block-after-add");

        List<String> subtypes = new ArrayList<>();
        for (BlockedContact c : stored()) {
            subtypes.add(c.getSubtype() + " " + c.isBlocked() + " " + c.isVerified());
        }
        // Stored in add order: the space is dropped from the plain number, the rules are kept with
        // % marking their open ends, and each type carries its own pair of flags.
        assertEquals(Arrays.asList("9876500011 false false", "140% true false", "%555% false true"), subtypes);
        // What the rules make of the stored entries.
        assertTrue(CallUtils.isBlocked("9876500011"));
        // Starts with 140.
        assertTrue(CallUtils.isBlocked("1409876500"));
        // Contains 555 from its second digit.
        assertTrue(CallUtils.isBlocked("9155512345"));
        // Differs from the stored plain number in the last digit only.
        assertFalse(CallUtils.isBlocked("9876500012"));
        // Holds 140, but not at the start, so the begins-with rule does not match.
        assertFalse(CallUtils.isBlocked("9140876500"));
    }

    @Test
    public void emptyFieldSavesNothingAndSaysSo() throws Exception {
        MainActivity main = openBlockTab();
        ShadowActivity.IntentForResult started = choose(main, R.id.numberContains);
        Activity add = Robolectric.buildActivity(AddCustomNumberToBlockList.class, started.intent).setup().get();
        // A field without digits would make a rule that matches every number.
        for (String text : new String[]{"", "   ", "+"}) {
            ((EditText) add.findViewById(R.id.etNumber)).setText(text);
            add.findViewById(R.id.btnSave).performClick();
            // The same toast follows an empty field, spaces only and a lone "+".
            assertEquals("Please enter a number", ShadowToast.getTextOfLatestToast());
            assertFalse(add.isFinishing());
            // An empty string means no list was ever stored.
            assertEquals("", PreferenceManager.getBlockedContacts());
        }
        // One toast per refused save.
        assertEquals(3, ShadowToast.shownToastCount());
        Screens.save(add.getWindow().getDecorView(), "i5-add-empty");
    }
}
