// Stand-in for the Facebook Account Kit SDK login type, which can't be had here.
package com.facebook.accountkit.ui;

public enum LoginType {
    PHONE
}
