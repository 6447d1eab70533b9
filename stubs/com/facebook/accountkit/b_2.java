// Stand-in for the Facebook Account Kit SDK account, which can't be had here: a() is its phone
// number.
package com.facebook.accountkit;

public class b_2 {

    private final q phoneNumber;

    public b_2(q phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public q a() {
        return phoneNumber;
    }
}
