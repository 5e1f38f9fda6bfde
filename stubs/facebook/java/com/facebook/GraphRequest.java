// Stand-in for the Facebook SDK (facebook-core): com.facebook.GraphRequest.
// A "me" request answers, on the main thread, with the fields the "fields" parameter asks for
// that the token's account has.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing here and answers from the token's own account fields without a network call,
     * unlike the real SDK, which sends the request to the Graph API and returns a
     * GraphRequestAsyncTask.
     */
    public void executeAsync() {
        JSONObject object = null;
        FacebookRequestError error = null;
        if (accessToken == null) {
            error = new FacebookRequestError("An active access token must be used to query information about the current user.");
        } else {
            object = new JSONObject();
            Bundle account = accessToken.getAccount();
            String fields = parameters.getString("fields");
            // Without a "fields" parameter the Graph API answers with the default field, the id.
            String[] names = fields != null ? fields.split(",") : new String[] {"id"};
            try {
                for (String name : names) {
                    name = name.trim();
                    if (name.length() > 0 && account.getString(name) != null) {
                        object.put(name, account.getString(name));
                    }
                }
            } catch (JSONException e) {
                object = null;
                error = new FacebookRequestError(e.getMessage());
            }
        }
        final JSONObject result = object;
        final GraphResponse response = new GraphResponse(error);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(result, response);
                }
            }
        });
    }
}
