/*
 * Exercises the incoming-call path under Robolectric. Each test rings a number with Phone.ring,
 * waits for the caller card or a log line, and checks the card's text, its window type, the saved
 * lookup result and how touches move or hide it. The remaining tests cover cases that must end
 * with no card: a number neither service knows, one blocked by each rule type, one already in the
 * call log, and a missing overlay grant, which opens the system settings screen instead. Blocks
 * are created through the real AddCustomNumberToBlockList screen, and call-log rows through
 * DeviceProviders.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.CallerDialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.CallLog;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.altarel.call.blacklist.callblockerfree.callerid.DeviceProviders;
import com.altarel.call.blacklist.callblockerfree.callerid.R;
import com.altarel.call.blacklist.callblockerfree.callerid.Screens;
import com.altarel.call.blacklist.callblockerfree.callerid.activity.AddCustomNumberToBlockList;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.PreferenceManager;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The incoming-call jobs, each started by the ringing broadcast, with the lookup stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IncomingCallTest {

    // In stubs/lookup/numbers.json: whosthat knows WHOSTHAT, truesearch knows TRUESEARCH.
    private static final String WHOSTHAT = "+919876501234";
    private static final String TRUESEARCH = "+919876505678";
    @ClassRule
    public static final ExternalResource lookupStandIn = Phone.lookupStandIn();

    @Before
    public void setUp() {
        // Each test starts with the overlay permission granted. Only the settings test revokes it.
        ShadowSettings.setCanDrawOverlays(true);
        DeviceProviders.install();
    }

    @Test
    public void unknownCallerNamedByWhosthatOnCardUntilClosed() throws Exception {
        Phone.ring(WHOSTHAT);
        assertTrue(Phone.waitFor(10000, () -> Phone.card() != null));
        View card = Phone.card();
        Screens.save(card, "i6-card-whosthat");
        assertEquals("Asha Verma", text(card, R.id.tvName));
        // The letter tile is filled to its corners; the default picture is not.
        Bitmap avatar = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.ivProfile)).getDrawable()).getBitmap();
        // Full alpha at pixel (0, 0) tells the letter tile apart from the default picture, whose
        // corners are not filled.
        assertEquals(255, Color.alpha(avatar.getPixel(0, 0)));
        // The card must be a system overlay window, not part of an activity.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) card.getLayoutParams()).type);
        // Saved under the national number the receiver handed on.
        assertEquals("Asha Verma", PreferenceManager.getSearchedContacts().getJSONObject("9876501234").getString("name"));

        // The click only posts the removal, so the main looper is idled before the card is checked
        // to be gone.
        card.findViewById(R.id.ivClose).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(Phone.card());
        // The next unknown call gets its card again, and a quick sideways fling hides it.
        Phone.ring(WHOSTHAT);
        assertTrue(Phone.waitFor(10000, () -> Phone.card() != null));
        card = Phone.card();
        // 100 px each 20 ms, a minute on from the drags above so their touches are not counted in.
        touch(card, MotionEvent.ACTION_DOWN, 100, 60000);
        touch(card, MotionEvent.ACTION_MOVE, 200, 60020);
        touch(card, MotionEvent.ACTION_UP, 300, 60040);
        // After the fling the card view is detached from the window manager.
        assertFalse(card.isAttachedToWindow());
    }

    @Test
    public void whosthatMissFallsBackToTruesearchAndLongDragHidesCard() throws Exception {
        Phone.ring(TRUESEARCH);
        assertTrue(Phone.waitFor(10000, () -> Phone.card() != null));
        View card = Phone.card();
        Screens.save(card, "i6-card-truesearch");
        assertEquals("Vikram Rao", text(card, R.id.tvName));
        // The card shows the number in international format with national grouping.
        assertEquals("+91 98765 05678", text(card, R.id.tvNumber));
        assertEquals("Koramangala, Bengaluru", text(card, R.id.tvLocation));
        assertEquals("Vikram Rao", PreferenceManager.getSearchedContacts().getJSONObject("9876505678").getString("name"));

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) card.getLayoutParams();
        touch(card, MotionEvent.ACTION_DOWN, 100);
        touch(card, MotionEvent.ACTION_MOVE, 400);
        // A 300 px drag, from 100 to 400, moves the window by exactly that much and dims the card
        // to 0.3. Released there, it springs back to x 0 at full alpha and stays shown.
        assertEquals(300, params.x);
        assertEquals(0.3f, card.getAlpha(), 0.01f);
        touch(card, MotionEvent.ACTION_UP, 400);
        ShadowLooper.idleMainLooper();
        assertEquals(0, params.x);
        assertEquals(1f, card.getAlpha(), 0.01f);
        assertSame(card, Phone.card());

        touch(card, MotionEvent.ACTION_DOWN, 100);
        // A 450 px drag, from 100 to 550, is enough to remove the card on release.
        touch(card, MotionEvent.ACTION_MOVE, 550);
        touch(card, MotionEvent.ACTION_UP, 550);
        ShadowLooper.idleMainLooper();
        assertNull(Phone.card());
    }

    @Test
    public void callerNeitherServiceKnowsGetsNoCard() throws Exception {
        Phone.ring("+919812300000");
        // The wait ends once the truesearch response is logged. Idling the looper then lets any
        // card it would post appear before the check.
        assertTrue(Phone.waitFor(10000, () -> logged("APIRESPONCE", "truesearch API RESPONCE")));
        ShadowLooper.idleMainLooper();
        assertNull(Phone.card());
        // A miss on both services saves nothing among the searched contacts.
        assertEquals(0, PreferenceManager.getSearchedContacts().length());
    }

    @Test
    public void blockedCallerIsEndedWithToastAndNoCard() throws Exception {
        // Each rule matches the national number 9876501234 a different way: the whole number, the
        // prefix "98765", or the inner digits "6501".
        String[][] rules = {{"inputNumber", "9876501234"}, {"beginsWith", "98765"}, {"contains", "6501"}};
        for (String[] rule : rules) {
            // The stored list is cleared each round, so only the rule under test can block the
            // call.
            PreferenceManager.setBlockedContacts("");
            block(rule[0], rule[1]);
            // The toast and end-call log counts are taken before ringing, so each round checks for
            // exactly one more of each.
            int toasts = ShadowToast.shownToastCount();
            int endCalls = ShadowLog.getLogsForTag("unable").size();
            Phone.ring(WHOSTHAT);
            assertEquals(rule[0], toasts + 1, ShadowToast.shownToastCount());
            assertEquals("Blocked", ShadowToast.getTextOfLatestToast());
            // The host refuses to end the call; the attempt is logged.
            assertEquals(rule[0], endCalls + 1, ShadowLog.getLogsForTag("unable").size());
            // No lookup was started for a blocked number.
            assertFalse(logged("APIRESPONCE", "STARTING"));
            assertNull(Phone.card());
        }
        // A begins-with entry does not block a number that holds its digits further on.
        PreferenceManager.setBlockedContacts("");
        // "01234" sits at the end of 9876501234, not its start, so the call goes through to a card
        // and no toast is shown.
        block("beginsWith", "01234");
        int toasts = ShadowToast.shownToastCount();
        Phone.ring(WHOSTHAT);
        assertTrue(Phone.waitFor(10000, () -> Phone.card() != null));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void callerInTheCallLogGetsNoCard() throws Exception {
        // The log holds the number in local form with a space, so the match depends on the
        // comparison ignoring format and the national prefix.
        DeviceProviders.addCall("098765 01234", null, CallLog.Calls.MISSED_TYPE, System.currentTimeMillis(), 0);
        Phone.ring(WHOSTHAT);
        assertFalse(logged("APIRESPONCE", "STARTING"));
        assertNull(Phone.card());
    }

    @Test
    public void withoutOverlayGrantSettingsOpenAndNoCard() throws Exception {
        // With overlays refused, ringing must send the user to the app's overlay settings page.
        ShadowSettings.setCanDrawOverlays(false);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Phone.ring(WHOSTHAT);
        assertTrue(Phone.waitFor(10000, () -> app.peekNextStartedActivity() != null));
        Intent settings = app.getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + RuntimeEnvironment.getApplication().getPackageName(), settings.getDataString());
        // Nothing further: no card, no second lookup, no second settings screen.
        assertFalse(Phone.waitFor(1000, () -> logged("APIRESPONCE", "truesearch API RESPONCE")));
        assertNull(app.getNextStartedActivity());
        assertNull(Phone.card());
    }

    /**
     * The block goes through the real add screen, so it is stored in exactly the form the app
     * writes.
     */
    private static void block(String type, String digits) {
        AddCustomNumberToBlockList add = Robolectric.buildActivity(AddCustomNumberToBlockList.class,
                new Intent().putExtra("type", type)).setup().get();
        ((EditText) add.findViewById(R.id.etNumber)).setText(digits);
        add.findViewById(R.id.btnSave).performClick();
    }

    private static void touch(View card, int action, float x) {
        touch(card, action, x, 0);
    }

    private static void touch(View card, int action, float x, long time) {
        // The down time is 0 and the y coordinate stays at 100, so only x and the event time vary
        // between calls.
        MotionEvent event = MotionEvent.obtain(0, time, action, x, 100, 0);
        card.dispatchTouchEvent(event);
        event.recycle();
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /**
     * Returns true when any message logged under the tag contains the text.
     */
    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
