// Stand-in for the Facebook Android SDK 3 Graph API request (com.facebook.Request): nothing is sent
// to Facebook; the request (e.g. a feed post) is written to the log under the tag "Request".
package com.facebook;

import android.os.Bundle;
import android.util.Log;

public class Request {

    private final String mGraphPath;
    private final Bundle mParameters;
    private final HttpMethod mMethod;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
        mGraphPath = graphPath;
        mParameters = parameters;
        mMethod = httpMethod;
    }

    public void executeAndWait() {
        Log.i("Request", mMethod + " " + mGraphPath + " " + mParameters);
    }
}
