package com.altarel.call.blacklist.callblockerfree.callerid.utils;

import com.altarel.call.blacklist.callblockerfree.callerid.contacts.BlockedContact;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.*;

/** CallUtils.isBlocked, the rules Recent, Profile and incoming calls check numbers with. */
@RunWith(RobolectricTestRunner.class)
public class CallUtilsTest {

    /** An entry as the block screens store it: the number as shown, its digits as subtype. */
    private static BlockedContact entry(String number, String subtype, boolean beginsWith, boolean contains) {
        BlockedContact c = new BlockedContact();
        c.setNumber(number);
        c.setSubtype(subtype);
        c.setBlocked(beginsWith);
        c.setVerified(contains);
        return c;
    }

    @Test
    public void exactBeginsWithAndContainsEntries() {
        PreferenceManager.setBlockedContacts(new Gson().toJson(Arrays.asList(
                entry("+91 98765 00011", "919876500011", false, false),
                entry("140%", "140%", true, false),
                entry("%555%", "%555%", false, true))));
        // Exact: that number only, not longer or shorter ones around it.
        assertTrue(CallUtils.isBlocked("919876500011"));
        assertFalse(CallUtils.isBlocked("9198765000112"));
        assertFalse(CallUtils.isBlocked("9876500011"));
        // Begins with: any number starting with it, none that only holds it further on.
        assertTrue(CallUtils.isBlocked("140"));
        assertTrue(CallUtils.isBlocked("1409876500"));
        assertFalse(CallUtils.isBlocked("9140876500"));
        // Contains: anywhere in the number.
        assertTrue(CallUtils.isBlocked("5559876500"));
        assertTrue(CallUtils.isBlocked("9876555000"));
        assertTrue(CallUtils.isBlocked("9876500555"));
        assertFalse(CallUtils.isBlocked("9876550500"));
        assertFalse(CallUtils.isBlocked(""));
    }

    @Test
    public void emptyOrUnreadableListBlocksNothing() {
        for (String json : new String[]{"", "[]", "not json", "[{\"subtype\":\"9876500011\""}) {
            PreferenceManager.setBlockedContacts(json);
            assertFalse(json, CallUtils.isBlocked("9876500011"));
        }
    }
}
