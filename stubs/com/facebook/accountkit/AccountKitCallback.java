// Stand-in for the Facebook Account Kit SDK callback, which can't be had here: success with the
// result, or failure with an error.
package com.facebook.accountkit;

public interface AccountKitCallback<T> {

    void onSuccess(T result);

    void onError(AccountKitError error);
}
