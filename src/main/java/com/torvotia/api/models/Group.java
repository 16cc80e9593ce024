/*
 * Holds one group from the server's group list, read from its JSON object; a missing id becomes 0
 * and a missing title an empty string, since the opt calls never throw.
 */
package com.torvotia.api.models;

import com.torvotia.api.Const;

import org.json.JSONObject;

import java.io.Serializable;

public class Group implements Serializable {

    private int mId;
    private String mTitle;

    public Group(JSONObject json) {
        mId = json.optInt(Const.GroupParams.GROUP_ID);
        mTitle = json.optString(Const.GroupParams.GROUP_TITLE);
    }

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }
}
