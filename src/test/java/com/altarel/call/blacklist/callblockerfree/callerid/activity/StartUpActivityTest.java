/*
 * Drives StartUpActivity through Robolectric one step at a time, with contacts and calls seeded in
 * setUp. The test taps the get-started button and answers the permission dialog. It feeds
 * onRequestPermissionsResult and the sign-in result back by hand, and idles the main looper so
 * posted work runs. A new user must pass through the contact upload service and AccountKitActivity
 * before MainActivity starts, while a user already marked logged in never reaches sign-in. A
 * cancelled or failed sign-in leaves the start screen usable. findFirst finds views by class in
 * screens where the test does not use ids.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.provider.CallLog;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.altarel.call.blacklist.callblockerfree.callerid.R;
import com.altarel.call.blacklist.callblockerfree.callerid.DeviceProviders;
import com.altarel.call.blacklist.callblockerfree.callerid.Screens;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.ContactUploadService;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.PreferenceManager;
import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The start job, as a user runs it: start screen, permissions, sign-in, home screen with four tabs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartUpActivityTest {

    /**
     * These seven permissions are granted through the system and passed back to
     * onRequestPermissionsResult. The same array sets the length of the grant results.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CALL_LOG, Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    @Before
    public void setUp() {
        // For every test, the system reports that the app may draw overlays.
        ShadowSettings.setCanDrawOverlays(true);
        // An installed app is signed: the start screen logs its key hash.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0123456789abcdef")};
        DeviceProviders.install();
        long now = System.currentTimeMillis();
        DeviceProviders.addContact("Ann Lee", "9876500001", true);
        DeviceProviders.addContact("Bob Stone", "9876500002", false);
        DeviceProviders.addContact("Cara Diaz", "9876500003", false);
        // Two call-log rows: an incoming call from a stored contact one minute ago (60000 ms), and
        // a missed call from a number no contact holds, one hour ago (3600000 ms).
        DeviceProviders.addCall("9876500002", "Bob Stone", CallLog.Calls.INCOMING_TYPE, now - 60000, 65);
        DeviceProviders.addCall("9876500009", null, CallLog.Calls.MISSED_TYPE, now - 3600000, 0);
    }

    /**
     * Advances the main looper's clock by the given time and runs every task due within it, so a
     * delay posted for up to that many milliseconds fires. idle(0) runs only what is already due.
     */
    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    public void newUserSignsInAndReachesHome() throws Exception {
        ActivityController<StartUpActivity> controller = Robolectric.buildActivity(StartUpActivity.class).setup();
        StartUpActivity start = controller.get();
        Screens.save(start.getWindow().getDecorView(), "1-start");

        start.findViewById(R.id.btnGetStarted).performClick();
        // The get-started tap must show the permission AlertDialog. idle(200) then runs the work
        // posted by the tap on its yes button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Screens.save(dialog.getWindow().getDecorView(), "2-permissions");
        dialog.findViewById(R.id.btnYes).performClick();
        idle(200);

        // The user grants what the system asks for.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // A new int array is all zeros, and zero is PERMISSION_GRANTED, so every permission reads
        // as granted. 124 is the request code handed back to the activity.
        int[] granted = new int[PERMISSIONS.length];
        start.onRequestPermissionsResult(124, PERMISSIONS, granted);
        // The host runs the contact sync the grant started.
        Intent sync = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ContactUploadService.class.getName(), sync.getComponent().getClassName());
        // Robolectric does not run a started service by itself. The test therefore builds
        // ContactUploadService from the queued Intent and calls startCommand once.
        Robolectric.buildService(ContactUploadService.class, sync).create().startCommand(0, 1);
        // Polls the static uploading flag up to 100 times, 50 ms apart (about 5 seconds), idling
        // the looper between tries so the upload's main-thread callbacks can run. The assert after
        // the loop fails if the flag is still set.
        for (int i = 0; i < 100 && ContactUploadService.uploading; i++) {
            Thread.sleep(50);
            idle(0);
        }
        assertFalse(ContactUploadService.uploading);

        // More than one activity may have been started for result. Entries are drained until the
        // one with request code 99, and that one must be the Account Kit screen.
        ShadowActivity.IntentForResult login = shadowOf(start).getNextStartedActivityForResult();
        while (login != null && login.requestCode != 99) {
            login = shadowOf(start).getNextStartedActivityForResult();
        }
        assertNotNull(login);
        assertEquals(AccountKitActivity.class.getName(), login.intent.getComponent().getClassName());

        AccountKitActivity signIn = Robolectric.buildActivity(AccountKitActivity.class, login.intent).setup().get();
        // On the sign-in screen, the first EditText takes the phone number and the first Button
        // submits it, after which the sign-in activity must finish.
        EditText number = findFirst(signIn.getWindow().getDecorView(), EditText.class);
        number.setText("9876543210");
        Screens.save(signIn.getWindow().getDecorView(), "3-sign-in");
        findFirst(signIn.getWindow().getDecorView(), Button.class).performClick();
        assertTrue(signIn.isFinishing());

        // The start screen gets the sign-in activity's own result code and Intent by hand.
        // idle(1000) then runs what follows on the start screen, including any delayed start of
        // the next screen.
        shadowOf(start).receiveResult(login.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        idle(1000);

        // A successful sign-in must be recorded in PreferenceManager, MainActivity must be
        // started, and the start screen must finish.
        assertTrue(PreferenceManager.isLoggedIn());
        Intent home = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(start.isFinishing());

        // Builds the home screen from the Intent the start screen sent. Each of the four tabs is
        // selected in turn, and after idle(500) the ViewPager must show the same index. Each
        // screenshot is named after the tab's text.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        TabLayout tabs = findFirst(main.getWindow().getDecorView(), TabLayout.class);
        ViewPager pager = findFirst(main.getWindow().getDecorView(), ViewPager.class);
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            idle(500);
            assertEquals(i, pager.getCurrentItem());
            Screens.save(main.getWindow().getDecorView(), "4-home-" + tabs.getTabAt(i).getText());
        }
    }

    @Test
    public void returningUserGoesStraightHome() {
        // With a stored login and permissions already granted, the get-started button is
        // invisible. After idle(1000), MainActivity must start without any tap.
        PreferenceManager.setLoggedIn(true);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        StartUpActivity start = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        assertEquals(View.INVISIBLE, start.findViewById(R.id.btnGetStarted).getVisibility());
        idle(1000);
        Intent home = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void returningUserGrantingPermissionsGoesHome() {
        // Logged in but without permissions: the permission dialog is already showing after setup,
        // with no get-started tap. Once the grant result arrives, the home screen starts and no
        // sign-in is requested.
        PreferenceManager.setLoggedIn(true);
        StartUpActivity start = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btnYes).performClick();
        idle(200);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        start.onRequestPermissionsResult(124, PERMISSIONS, new int[PERMISSIONS.length]);
        idle(1000);
        Intent home = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void backingOutOfSignInLeavesStartScreen() {
        // Permissions are granted before launch, and the first activity started for result after
        // the get-started tap must be the sign-in, with code 99.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        StartUpActivity start = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        start.findViewById(R.id.btnGetStarted).performClick();
        ShadowActivity.IntentForResult login = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(99, login.requestCode);

        AccountKitActivity signIn = Robolectric.buildActivity(AccountKitActivity.class, login.intent).setup().get();
        // Back on the sign-in screen gives RESULT_CANCELED. Once that result reaches the start
        // screen, the user must not be logged in and the start screen must not finish. No queued
        // Intent may target MainActivity, checked by draining each one.
        signIn.onBackPressed();
        shadowOf(start).receiveResult(login.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        idle(1000);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(signIn).getResultCode());
        assertFalse(PreferenceManager.isLoggedIn());
        assertFalse(start.isFinishing());
        for (Intent started; (started = shadowOf(start).getNextStartedActivity()) != null; ) {
            assertNotEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        }

        // Signed in, but the account fetch then fails: the wait dialog goes and the start screen is usable.
        AccountKit.logIn(null);
        // A RESULT_OK Intent is built by hand. It holds an AccountKitLoginResult with only an
        // access token, under the key "account_kit_log_in_result". After idle(1000), the latest
        // dialog must be closed, the login unset and the get-started button visible again.
        shadowOf(start).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra("account_kit_log_in_result", new AccountKitLoginResult(new AccessToken("9876543210"), null, false)));
        idle(1000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(PreferenceManager.isLoggedIn());
        assertEquals(View.VISIBLE, start.findViewById(R.id.btnGetStarted).getVisibility());
    }

    /**
     * A depth-first search that returns the view itself if it has the wanted class. Otherwise it
     * returns the first match among the children, taken in index order, with each child's subtree
     * searched fully before the next child. It returns null when nothing matches, and the callers
     * use the result without a null check.
     */
    static <T extends View> T findFirst(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findFirst(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
