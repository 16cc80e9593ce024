/*
 * The constructor builds, once, the day headings for My Media. It lists first the database file
 * records that have a media id, then the shared MyMediaContentList items, and records a MediaDate
 * for each run of equal day strings together with the index of the run's first item. The list
 * filled is MyMediaContentList's own mediaDates, cleared and refilled, so other readers of it see
 * the same days. Each row shows a day and, when tapped, passes that index to
 * MainActivity.OnDateChoosen.
 */
package com.torvotia.app.ui_framework.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvotia.api.models.Media;
import com.torvotia.app.main.activities.MainActivity;
import com.torvotia.app.media.MyMediaContentList;
import com.torvotia.database.DatabaseHelper;
import com.torvotia.database.FileRecord;
import com.torvotia.utils.Helper;
import com.torvotia.utils.MediaDate;
import com.torvotia.utils.Util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The days of My Media, newest first; a tap hands on the grid position of the day's first item.
 */
public class DatesSpinnerAdapter extends BaseAdapter {

    private Context mContext;
    private MainActivity.OnDateChoosen mListener;
    /**
     * This is the singleton's list itself, not a copy; clearing it in the constructor empties it
     * for every other reader too.
     */
    private ArrayList<MediaDate> mDates = MyMediaContentList.getInstance().mediaDates;

    public interface OnDateClicked {
        void onViewClicked(int position);
    }

    public DatesSpinnerAdapter(Context context, MainActivity.OnDateChoosen listener) {
        mContext = context;
        mListener = listener;
        // The grid shows the files on their way to the server first (those with a media id), then
        // the shared list.
        ArrayList<Media> shown = new ArrayList<Media>();
        DatabaseHelper databaseHelper = DatabaseHelper.create(context);
        try {
            // File records with no media id are skipped, so only records that have one take grid
            // positions ahead of the shared list.
            for (Iterator<FileRecord> files = databaseHelper.getFiles(false); files.hasNext(); ) {
                Media media = Helper.getInstance().convertFileRecordToMedia(files.next());
                if (media.getMediaID() != null) {
                    shown.add(media);
                }
            }
        } catch (SQLException e) {
            // On a database error the records read so far are kept and the shared list is still
            // added, so the dates come out short rather than missing.
            e.printStackTrace();
        }
        // The helper is closed whether or not the read failed.
        databaseHelper.onDestroy();
        shown.addAll(MyMediaContentList.getInstance().mMediaList);
        mDates.clear();
        String last = null;
        // Only neighbouring items are grouped. Example: days D1, D1, D2, D1 give MediaDate(D1, 0),
        // MediaDate(D2, 2) and MediaDate(D1, 3), so the order of shown must match the grid's order
        // for the positions to be right.
        for (int i = 0; i < shown.size(); i++) {
            String date = Util.getDateString(shown.get(i).getDateCreated(), context);
            if (!date.equals(last)) {
                mDates.add(new MediaDate(date, i));
            }
            last = date;
        }
    }

    @Override
    public int getCount() {
        return mDates.size();
    }

    @Override
    public Object getItem(int position) {
        return mDates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(mDates.get(position).getDate());
        // The listener is set on every call because a recycled row would otherwise still pass on
        // the position of the day it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDateClicked(mDates.get(position).getPosition());
            }
        });
        return convertView;
    }
}
