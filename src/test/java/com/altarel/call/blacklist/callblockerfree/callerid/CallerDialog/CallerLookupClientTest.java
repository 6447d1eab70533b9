package com.altarel.call.blacklist.callblockerfree.callerid.CallerDialog;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;

import static org.junit.Assert.*;

/** A lookup service that can't be reached counts as a miss: whosthat falls back to truesearch, truesearch to an error. */
@RunWith(RobolectricTestRunner.class)
public class CallerLookupClientTest {

    @ClassRule
    public static final ExternalResource lookupStandIn = Phone.lookupStandIn();

    @Test
    public void unreachableServiceCountsAsMiss() throws Exception {
        String closed;
        // Port 0 asks for a free port. Closing the socket at once leaves that port with nothing
        // listening, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = "http://127.0.0.1:" + socket.getLocalPort();
        }
        final List<String> answers = new ArrayList<>();
        CallerLookupClient client = new CallerLookupClient();
        client.setResultListener(new CallerLookupClient.ResultListener() {
            @Override
            public void onResult(int status, Header[] headers, byte[] body, String prefix, String number, int position, String source) {
                // Each answer is recorded as source, prefix, number and body, separated by spaces,
                // so a single string comparison checks them all.
                answers.add(source + " " + prefix + " " + number + " " + new String(body));
            }

            @Override
            public void onError(String error, int position, String prefix, String number) {
                answers.add(error + " " + prefix + " " + number);
            }
        });

        // A number written with a space goes out encoded and is answered, here with a miss.
        client.startLookup(RuntimeEnvironment.getApplication(), "91", "98765 05678", 0);
        // waitFor allows up to ten seconds for the callback, since the lookup answers off the test
        // thread.
        assertTrue(Phone.waitFor(10000, () -> !answers.isEmpty()));
        assertEquals("no data found 91 98765 05678", answers.remove(0));

        // The client reads the whosthat base address from this system property, so this points
        // whosthat at the closed port.
        System.setProperty("callerid.whosthat.url", closed);
        client.startLookup(RuntimeEnvironment.getApplication(), "91", "9876505678", 0);
        assertTrue(Phone.waitFor(10000, () -> !answers.isEmpty()));
        // Only the start is compared, because the response body carries more fields after the
        // name.
        assertTrue(answers.get(0), answers.get(0).startsWith("truesearch 91 9876505678 {\"name\": \"Vikram Rao\""));

        System.setProperty("callerid.truesearch.url", closed);
        client.startLookup(RuntimeEnvironment.getApplication(), "91", "9876505678", 0);
        // The second answer is taken at index 1, since the truesearch hit from the step before was
        // not removed from the list.
        assertTrue(Phone.waitFor(10000, () -> answers.size() == 2));
        assertEquals("no data found 91 9876505678", answers.get(1));
    }
}
