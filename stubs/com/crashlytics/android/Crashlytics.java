// Stand-in for the Crashlytics crash reporter, which can't be had here (it needs a Fabric account):
// a kit that reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
