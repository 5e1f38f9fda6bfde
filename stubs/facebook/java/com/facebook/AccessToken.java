// Stand-in for the Facebook SDK (facebook-core): com.facebook.AccessToken.
// A token is for one account; it carries that account's profile fields (id, email, first_name,
// last_name, as given by whoever answered the login screen), which Graph "me" requests read.
package com.facebook;

import android.os.Bundle;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final Bundle account;

    public AccessToken(Bundle account) {
        this.account = new Bundle(account);
    }

    Bundle getAccount() {
        return account;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
