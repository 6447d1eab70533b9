// Stand-in for the Facebook Account Kit SDK phone number, which can't be had here: toString() is
// the number as typed, a() the account id.
package com.facebook.accountkit;

public class q {

    private final String number;
    private final String id;

    public q(String number, String id) {
        this.number = number;
        this.id = id;
    }

    public String a() {
        return id;
    }

    @Override
    public String toString() {
        return number;
    }
}
