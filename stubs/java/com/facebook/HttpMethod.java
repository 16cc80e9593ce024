// Stand-in for the Facebook Android SDK 3 HTTP methods of a Graph API request (com.facebook.HttpMethod).
package com.facebook;

public enum HttpMethod {
    POST
}
