// Stand-in for the Facebook Account Kit SDK access token, which can't be had here: getAccountId()
// is the account id it was issued for.
package com.facebook.accountkit;

public class AccessToken {

    private final String accountId;

    public AccessToken(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountId() {
        return accountId;
    }
}
