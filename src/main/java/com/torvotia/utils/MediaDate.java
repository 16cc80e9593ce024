package com.torvotia.utils;

/**
 * One entry of My Media's date list: the date and the list position of its first item.
 */
public class MediaDate {

    private String mDate;
    private int mPosition;

    public MediaDate(String date, int position) {
        mDate = date;
        mPosition = position;
    }

    public String getDate() {
        return mDate;
    }

    public int getPosition() {
        return mPosition;
    }
}
