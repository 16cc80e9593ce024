/*
 * Maps one row of the contacts table; DatabaseHelper.replaceContacts writes a sync's whole list
 * and getContacts reads it back split by the favourite flag.
 */
package com.torvotia.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A phone contact; favourites are those already using the app.
 */
@DatabaseTable(tableName = "contacts")
public class Contact {

    @DatabaseField(generatedId = true)
    private int mId;
    @DatabaseField
    private String mName;
    @DatabaseField
    private String mPhoneNumber;
    /**
     * With no columnName the column is called mIsFavorite, which is the literal getContacts
     * filters on, so renaming this field breaks that query.
     */
    @DatabaseField
    private boolean mIsFavorite;

    Contact() {
    }

    public Contact(String name, String phoneNumber, boolean isFavorite) {
        mName = name;
        mPhoneNumber = phoneNumber;
        mIsFavorite = isFavorite;
    }

    public String getName() {
        return mName;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public boolean isFavorite() {
        return mIsFavorite;
    }
}
