// Stand-in for the Facebook Account Kit SDK access token, which can't be had here: a() is the
// account id it was issued for.
package com.facebook.accountkit;

public class a {

    private final String accountId;

    public a(String accountId) {
        this.accountId = accountId;
    }

    public String a() {
        return accountId;
    }
}
