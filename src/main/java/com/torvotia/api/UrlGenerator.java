package com.torvotia.api;

import android.content.Context;
import android.net.Uri;

public class UrlGenerator {

    private final String EQUAL = "=";
    private final String QUARY = "?";
    private final String AND = "&";

    private String mUrl;

    public UrlGenerator(Context context, String function) {
        // The function name goes right after the functions URL, which ends with "/".
        mUrl = Const.Url.getFunctionsUrl(context) + function;
    }

    public UrlGenerator(Context context, String function, String key, String value) {
        mUrl = Const.Url.getFunctionsUrl(context) + function + QUARY + key + EQUAL + Uri.encode(value);
    }

    /**
     * Adds "&key=value", so only call this after the constructor that starts the query with "?".
     * Values are URL-encoded here, so callers pass them as they are.
     */
    public void append(String key, String value) {
        mUrl = mUrl + AND + key + EQUAL + Uri.encode(value);
    }

    public String getUrl() {
        return mUrl;
    }
}
