package com.altarel.call.blacklist.callblockerfree.callerid.CallerDialog;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.altarel.call.blacklist.callblockerfree.callerid.R;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;

/** What the phone does around a call: rings the app, shows its windows, and the lookup stand-in it asks. */
final class Phone {

    /** Runs stubs/lookup/lookup_server.py on a free loopback port around a test class and points the lookup client at it. */
    static ExternalResource lookupStandIn() {
        return new ExternalResource() {
            private Process server;

            @Override
            protected void before() throws Throwable {
                server = new ProcessBuilder("python3", "stubs/lookup/lookup_server.py", "0")
                        .redirectError(ProcessBuilder.Redirect.DISCARD).start();
                String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
                assertNotNull("lookup stand-in did not start", line);
                String url = line.substring(line.indexOf("http://"));
                System.setProperty("callerid.whosthat.url", url);
                System.setProperty("callerid.truesearch.url", url);
            }

            @Override
            protected void after() {
                server.destroy();
            }
        };
    }

    /** The phone-state broadcast the phone sends for a call in the given state. */
    static void call(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    static void ring(String number) {
        call(TelephonyManager.EXTRA_STATE_RINGING, number);
    }

    /** The caller card's window, or null when none is up. */
    static View card() {
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view.isAttachedToWindow() && view.findViewById(R.id.ivClose) != null) {
                return view;
            }
        }
        return null;
    }

    /** Runs the main looper, where the lookup answers arrive, until done holds (at most millis). */
    static boolean waitFor(long millis, BooleanSupplier done) throws InterruptedException {
        for (long i = 0; i < millis / 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return done.getAsBoolean();
    }
}
