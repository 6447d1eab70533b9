// Stand-in for the Facebook Account Kit SDK login result, which can't be had here: a() access
// token, b() authorization code, c() error (the stand-in never fails), d() cancelled. Parcelable,
// as it comes back in an Intent extra.
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

public class g implements Parcelable {

    private final a accessToken;
    private final String authorizationCode;
    private final boolean cancelled;

    public g(a accessToken, String authorizationCode, boolean cancelled) {
        this.accessToken = accessToken;
        this.authorizationCode = authorizationCode;
        this.cancelled = cancelled;
    }

    public a a() {
        return accessToken;
    }

    public String b() {
        return authorizationCode;
    }

    public e c() {
        return null;
    }

    public boolean d() {
        return cancelled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accessToken == null ? null : accessToken.a());
        dest.writeString(authorizationCode);
        dest.writeInt(cancelled ? 1 : 0);
    }

    public static final Parcelable.Creator<g> CREATOR = new Parcelable.Creator<g>() {
        @Override
        public g createFromParcel(Parcel in) {
            String accountId = in.readString();
            return new g(accountId == null ? null : new a(accountId), in.readString(), in.readInt() == 1);
        }

        @Override
        public g[] newArray(int size) {
            return new g[size];
        }
    };
}
