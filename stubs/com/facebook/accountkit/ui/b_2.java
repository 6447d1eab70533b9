// Stand-in for the Facebook Account Kit SDK login configuration, which can't be had here: it only
// carries the login type and response type into AccountKitActivity, which ignores them.
package com.facebook.accountkit.ui;

import java.io.Serializable;

public class b_2 implements Serializable {

    private final aj loginType;
    private final AccountKitActivity.a_2 responseType;

    b_2(aj loginType, AccountKitActivity.a_2 responseType) {
        this.loginType = loginType;
        this.responseType = responseType;
    }

    public static class a_2 {

        private final aj loginType;
        private final AccountKitActivity.a_2 responseType;

        public a_2(aj loginType, AccountKitActivity.a_2 responseType) {
            this.loginType = loginType;
            this.responseType = responseType;
        }

        public b_2 a() {
            return new b_2(loginType, responseType);
        }
    }
}
