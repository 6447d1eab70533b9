// Stand-in for the Facebook Account Kit SDK login configuration, which can't be had here: it only
// carries the login type and response type into AccountKitActivity, which ignores them.
package com.facebook.accountkit.ui;

import java.io.Serializable;

public class AccountKitConfiguration implements Serializable {

    private final LoginType loginType;
    private final AccountKitActivity.ResponseType responseType;

    AccountKitConfiguration(LoginType loginType, AccountKitActivity.ResponseType responseType) {
        this.loginType = loginType;
        this.responseType = responseType;
    }

    public static class AccountKitConfigurationBuilder {

        private final LoginType loginType;
        private final AccountKitActivity.ResponseType responseType;

        public AccountKitConfigurationBuilder(LoginType loginType, AccountKitActivity.ResponseType responseType) {
            this.loginType = loginType;
            this.responseType = responseType;
        }

        public AccountKitConfiguration build() {
            return new AccountKitConfiguration(loginType, responseType);
        }
    }
}
