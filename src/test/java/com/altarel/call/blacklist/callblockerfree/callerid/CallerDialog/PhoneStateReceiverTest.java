package com.altarel.call.blacklist.callblockerfree.callerid.CallerDialog;

import android.telephony.TelephonyManager;

import com.altarel.call.blacklist.callblockerfree.callerid.DeviceProviders;
import com.altarel.call.blacklist.callblockerfree.callerid.contacts.BlockedContact;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.PreferenceManager;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.*;

/** The receiver hands only ringing numbers to the caller dialog, as national number and country code. */
@RunWith(RobolectricTestRunner.class)
public class PhoneStateReceiverTest {

    @ClassRule
    public static final ExternalResource lookupStandIn = Phone.lookupStandIn();

    @Before
    public void setUp() {
        DeviceProviders.install();
        // The national number alone is blocked, as the Recent tab stores it: only that form gets "Blocked".
        BlockedContact blocked = new BlockedContact();
        blocked.setSubtype("9876501234");
        PreferenceManager.setBlockedContacts(new Gson().toJson(Collections.singletonList(blocked)));
    }

    @Test
    public void ringingNumberArrivesAsNationalNumber() {
        Phone.ring("+919876501234");
        assertEquals(1, ShadowToast.shownToastCount());
        // Without '+' the number is read in the stored country (91 until one is stored).
        Phone.ring("09876501234");
        assertEquals(2, ShadowToast.shownToastCount());
        PreferenceManager.setCountryCode("44");
        Phone.ring("+91 98765-01234");
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("Blocked", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherStatesAndHiddenNumbersAreIgnored() {
        Phone.call(TelephonyManager.EXTRA_STATE_IDLE, "+919876501234");
        Phone.call(TelephonyManager.EXTRA_STATE_OFFHOOK, "+919876501234");
        Phone.call(TelephonyManager.EXTRA_STATE_RINGING, null);
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(IncomingCallTest.logged("APIRESPONCE", "STARTING"));
    }
}
