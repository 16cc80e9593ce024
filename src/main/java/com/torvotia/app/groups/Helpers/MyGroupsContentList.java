package com.torvotia.app.groups.Helpers;

/**
 * One process-wide holder of the My Groups state; doRefresh asks for a reload on the next show.
 */
public class MyGroupsContentList {
    public boolean doRefresh = false;

    private MyGroupsContentList() {

    }

    private static MyGroupsContentList myGroupsContentList = null;

    public static MyGroupsContentList getInstance() {
        if (myGroupsContentList == null)
            myGroupsContentList = new MyGroupsContentList();
        return myGroupsContentList;
    }

}
