package com.torvotia.database;

import com.torvotia.api.models.Group;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One of the user's groups as the server last listed them, so My Groups shows before it answers.
 */
@DatabaseTable(tableName = "my_groups")
public class GroupDB {

    public static final String POSITION = "position";

    @DatabaseField(id = true)
    private int mId;
    // The server's order: most recently active first.
    @DatabaseField(columnName = POSITION)
    private int mPosition;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private Group mGroup;

    GroupDB() {
    }

    public GroupDB(Group group, int position) {
        mId = group.getId();
        mPosition = position;
        mGroup = group;
    }

    public Group getGroup() {
        return mGroup;
    }
}
