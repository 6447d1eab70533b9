/*
 * Builds MainActivity after DeviceProviders.install() and drives it in a fixed order. The search
 * menu item is passed straight to onOptionsItemSelected, and the next started Intent must target
 * SearchActivity. A back press must then show a dialog that holds the rate-now button. Screens
 * saves that dialog's decor view under a fixed name.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.activity;

import android.app.Dialog;
import android.content.Intent;

import com.altarel.call.blacklist.callblockerfree.callerid.DeviceProviders;
import com.altarel.call.blacklist.callblockerfree.callerid.R;
import com.altarel.call.blacklist.callblockerfree.callerid.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's own actions: search opens the search screen, back asks for a rating. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void searchOpensSearchScreenAndBackShowsRateDialog() throws Exception {
        DeviceProviders.install();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());

        // Back must not close the home screen straight away: the rating dialog is showing while
        // the activity is still not finishing.
        main.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertNotNull(rate.findViewById(R.id.btnRateNow));
        assertFalse(main.isFinishing());
        Screens.save(rate.getWindow().getDecorView(), "i2-rate-dialog");
    }
}
