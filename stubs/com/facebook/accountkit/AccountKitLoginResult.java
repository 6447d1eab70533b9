// Stand-in for the Facebook Account Kit SDK login result, which can't be had here: the access
// token, the authorization code, the error (the stand-in never fails) and whether it was cancelled. Parcelable,
// as it comes back in an Intent extra.
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountKitLoginResult implements Parcelable {

    private final AccessToken accessToken;
    private final String authorizationCode;
    private final boolean cancelled;

    public AccountKitLoginResult(AccessToken accessToken, String authorizationCode, boolean cancelled) {
        this.accessToken = accessToken;
        this.authorizationCode = authorizationCode;
        this.cancelled = cancelled;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public AccountKitError getError() {
        return null;
    }

    public boolean wasCancelled() {
        return cancelled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accessToken == null ? null : accessToken.getAccountId());
        dest.writeString(authorizationCode);
        dest.writeInt(cancelled ? 1 : 0);
    }

    public static final Parcelable.Creator<AccountKitLoginResult> CREATOR = new Parcelable.Creator<AccountKitLoginResult>() {
        @Override
        public AccountKitLoginResult createFromParcel(Parcel in) {
            String accountId = in.readString();
            return new AccountKitLoginResult(accountId == null ? null : new AccessToken(accountId), in.readString(), in.readInt() == 1);
        }

        @Override
        public AccountKitLoginResult[] newArray(int size) {
            return new AccountKitLoginResult[size];
        }
    };
}
