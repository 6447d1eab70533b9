// Stand-in for the Facebook Account Kit SDK entry point, which can't be had here (the service is
// gone and needs an app id): initialising does nothing, and the current account is the phone
// number last typed into the stand-in AccountKitActivity, kept in this process.
package com.facebook.accountkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AccountKit {

    private static String phoneNumber;

    public static void initialize(Context context) {
    }

    /** Remembers the number signed in through AccountKitActivity. */
    public static void logIn(String number) {
        phoneNumber = number;
    }

    /** The account id of a signed-in number: its digits. */
    public static String accountId(String number) {
        return number.replaceAll("[^0-9]", "");
    }

    /** Calls back on the main thread with the signed-in account, or with an error when there is none. */
    public static void getCurrentAccount(final AccountKitCallback<Account> callback) {
        final String number = phoneNumber;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (number == null) {
                    callback.onError(new AccountKitError("No account is signed in."));
                } else {
                    callback.onSuccess(new Account(new PhoneNumber(number, accountId(number))));
                }
            }
        });
    }
}
