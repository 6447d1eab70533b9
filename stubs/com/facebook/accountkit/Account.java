// Stand-in for the Facebook Account Kit SDK account, which can't be had here: getPhoneNumber() is
// its phone number.
package com.facebook.accountkit;

public class Account {

    private final PhoneNumber phoneNumber;

    public Account(PhoneNumber phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public PhoneNumber getPhoneNumber() {
        return phoneNumber;
    }
}
