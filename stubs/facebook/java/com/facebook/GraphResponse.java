// Stand-in for the Facebook SDK (facebook-core): com.facebook.GraphResponse.
package com.facebook;

public class GraphResponse {

    private final FacebookRequestError error;

    GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    /** null when the request succeeded. */
    public FacebookRequestError getError() {
        return error;
    }
}
