/*
 * Robolectric tests of the Dialer tab, the first page MainActivity shows. setUp stores three
 * contacts through ContactFetcher so the dialer can search them. It then grants CALL_PHONE, builds
 * the activity, and keeps the DialerFragment and the number field. press clicks keypad views
 * looked up by name, so each test types through the same click handlers a user would. One test
 * covers cursor-aware insertion, tones and deletion; the other covers the contact suggestion and
 * the call button.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.fragments;

import android.Manifest;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.SoundPool;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.altarel.call.blacklist.callblockerfree.callerid.DeviceProviders;
import com.altarel.call.blacklist.callblockerfree.callerid.R;
import com.altarel.call.blacklist.callblockerfree.callerid.Screens;
import com.altarel.call.blacklist.callblockerfree.callerid.activity.MainActivity;
import com.altarel.call.blacklist.callblockerfree.callerid.contacts.ContactFetcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Dialer tab, the home screen's first: keypad, suggestion from the stored contacts, call button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialerFragmentTest {

    private MainActivity main;
    private DialerFragment dialer;
    private EditText field;

    @Before
    public void setUp() {
        DeviceProviders.install();
        DeviceProviders.addContact("Ann Lee", "9876500001", false);
        DeviceProviders.addContact("Bob Stone", "9876500002", false);
        // Cara's number shares no run of digits with "500002", so only Bob Stone matches the
        // fragment typed below.
        DeviceProviders.addContact("Cara Diaz", "9123400003", false);
        new ContactFetcher(RuntimeEnvironment.getApplication()).fetchContacts(null);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);

        // The dialer is the first page, so the activity shows it without a tab being selected.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialerFragment) {
                dialer = (DialerFragment) f;
            }
        }
        field = main.findViewById(R.id.edtNumber);
    }

    private void press(String keys) {
        for (char k : keys.toCharArray()) {
            // Digits map to num_0 to num_9, * to num_10 and # to num_11; any other character finds
            // no view id.
            String name = k == '*' ? "num_10" : k == '#' ? "num_11" : "num_" + k;
            main.findViewById(main.getResources().getIdentifier(name, "id", main.getPackageName())).performClick();
        }
    }

    @Test
    public void keysInsertAtTheCursorWithTheirToneAndDeleteRemoves() {
        // The tone player and its SoundPool are private, so they are read by reflection to check
        // which key sounds played.
        Object player = ReflectionHelpers.getField(dialer, "dtmfPlayer");
        SoundPool tones = ReflectionHelpers.getField(player, "soundPool");
        press("12");
        assertEquals("12", field.getText().toString());
        assertTrue(shadowOf(tones).wasResourcePlayed(R.raw.key2));
        assertFalse(shadowOf(tones).wasResourcePlayed(R.raw.key3));

        // With the cursor at 1, "*" goes between the digits and the cursor moves past it to 2.
        field.setSelection(1);
        press("*");
        assertEquals("1*2", field.getText().toString());
        assertEquals(2, field.getSelectionStart());
        // A selection of 0 to 2 is replaced by "#", leaving the cursor at 1, so "0" then lands
        // between "#" and "2".
        field.setSelection(0, 2);
        press("#");
        assertEquals("#2", field.getText().toString());
        assertEquals(1, field.getSelectionStart());
        press("0");
        assertEquals("#02", field.getText().toString());

        View delete = main.findViewById(R.id.icnBack);
        // Delete removes the character before the cursor, here the "0" at index 1. With the cursor
        // at 0 nothing is removed, and a long press clears the field.
        delete.performClick();
        assertEquals("#2", field.getText().toString());
        field.setSelection(0);
        delete.performClick();
        assertEquals("#2", field.getText().toString());
        delete.performLongClick();
        assertEquals("", field.getText().toString());
    }

    @Test
    public void typedFragmentSuggestsAContactAndCallDialsTheNumber() throws Exception {
        View call = main.findViewById(R.id.icnCall);
        // With an empty field the call button starts nothing.
        call.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        press("500002");
        TextView name = main.findViewById(R.id.txtSearchedName);
        TextView number = main.findViewById(R.id.txtSearchedNumber);
        assertEquals(View.VISIBLE, main.findViewById(R.id.searchDataLayout).getVisibility());
        assertEquals("Bob Stone", name.getText().toString());
        assertEquals("9876500002", number.getText().toString());
        Spanned shown = (Spanned) number.getText();
        StyleSpan bold = shown.getSpans(0, shown.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        // "500002" starts at index 4 of "9876500002", after "9876", so the bold span covers
        // indices 4 to 10, the matched digits.
        assertEquals(4, shown.getSpanStart(bold));
        assertEquals(10, shown.getSpanEnd(bold));
        Screens.save(field, "i3-dialer-suggestion");

        // Tapping the suggested number copies it into the field, and the call button then dials
        // it.
        number.performClick();
        assertEquals("9876500002", field.getText().toString());
        call.performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals(Uri.parse("tel:9876500002"), dial.getData());

        // A name pasted into the field finds the contact by name.
        main.findViewById(R.id.icnBack).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("name", "DIAZ"));
        // Pasted text reaches the same search. "DIAZ" in capitals finds Cara Diaz by name, so name
        // matching ignores case.
        field.onTextContextMenuItem(android.R.id.paste);
        assertEquals("Cara Diaz", name.getText().toString());
        assertEquals("9123400003", number.getText().toString());
        main.findViewById(R.id.icnBack).performLongClick();
        // Clearing the field hides the suggestion.
        assertEquals(View.GONE, main.findViewById(R.id.searchDataLayout).getVisibility());
    }
}
