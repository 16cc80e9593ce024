package com.torvotia.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The user's screen choices: grid or list, and whether My Media was opened before. One row.
 */
@DatabaseTable(tableName = "user_settings")
public class UserSettingsDB {

    @DatabaseField(id = true)
    private int mId = 1;
    @DatabaseField
    private boolean mIsGridView = true;
    @DatabaseField
    private boolean mIsFirstTime = true;

    public boolean isGridView() {
        return mIsGridView;
    }

    public void setGridView(boolean gridView) {
        mIsGridView = gridView;
    }

    public boolean isFirstTime() {
        return mIsFirstTime;
    }

    public void setIsFirstTime(boolean firstTime) {
        mIsFirstTime = firstTime;
    }
}
