package com.torvotia.app.groups.Helpers;

import com.torvotia.api.models.Group;

import java.util.ArrayList;

/**
 * One process-wide holder of the My Groups state; doRefresh asks for a reload from the server on
 * the next show, and is set at start so that the first show asks.
 */
public class MyGroupsContentList {
    public boolean doRefresh = true;
    public ArrayList<Group> mGroups = new ArrayList<Group>();

    private MyGroupsContentList() {

    }

    private static MyGroupsContentList myGroupsContentList = null;

    public static MyGroupsContentList getInstance() {
        if (myGroupsContentList == null)
            myGroupsContentList = new MyGroupsContentList();
        return myGroupsContentList;
    }

}
