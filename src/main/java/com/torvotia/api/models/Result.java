/*
 * Unwraps the data object of a server answer; getData throws JSONException when it is missing or
 * not an object, which the request tasks treat as failure.
 */
package com.torvotia.api.models;

import com.torvotia.api.Const;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server answers are {"status": ..., "data": ...}.
 */
public class Result {

    public static JSONObject getData(JSONObject response) throws JSONException {
        return response.getJSONObject(Const.parameters.DATA);
    }
}
