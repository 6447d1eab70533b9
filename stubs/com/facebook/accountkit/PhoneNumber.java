// Stand-in for the Facebook Account Kit SDK phone number, which can't be had here: toString() is
// the number as typed, getPhoneNumber() its digits, which the stand-in also uses as account id.
package com.facebook.accountkit;

public class PhoneNumber {

    private final String number;
    private final String digits;

    public PhoneNumber(String number, String digits) {
        this.number = number;
        this.digits = digits;
    }

    public String getPhoneNumber() {
        return digits;
    }

    @Override
    public String toString() {
        return number;
    }
}
