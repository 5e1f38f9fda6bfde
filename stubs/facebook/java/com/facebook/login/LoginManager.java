// Stand-in for the Facebook SDK (facebook-login): com.facebook.login.LoginManager.
// Facebook's login screen is whoever answers the Intent LOGIN_ACTION (a run or a test), as a user
// would: RESULT_OK with extras "id", "email", "first_name", "last_name" signs that account in;
// RESULT_CANCELED cancels; an "error" extra fails with that message.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    private static final String LOGIN_ACTION = "com.facebook.LOGIN";
    /** The real SDK's login request code (0xface). */
    private static final int LOGIN_REQUEST_CODE = 0xface;
    private static final String[] ACCOUNT_FIELDS = {"id", "email", "first_name", "last_name"};

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** Starts Facebook's login screen for a result; the Intent carries the asked permissions as "permissions". */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(LOGIN_ACTION);
        intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String error = data != null ? data.getStringExtra("error") : null;
                if (error != null) {
                    callback.onError(new FacebookAuthorizationException(error));
                } else if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle account = new Bundle();
                    for (String field : ACCOUNT_FIELDS) {
                        if (data.getStringExtra(field) != null) {
                            account.putString(field, data.getStringExtra(field));
                        }
                    }
                    AccessToken accessToken = new AccessToken(account);
                    AccessToken.setCurrentAccessToken(accessToken);
                    callback.onSuccess(new LoginResult(accessToken));
                } else {
                    callback.onCancel();
                }
            }
        });
    }
}
