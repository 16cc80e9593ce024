/*
 * Reads the stored contacts on a background thread, split by the favourite flag the database
 * keeps, and hands both lists to the listener on the UI thread. The database helper is created and
 * closed within doInBackground. SyncContactsRequest extends this class and reuses this read after
 * its own sync, which is why the context is protected.
 */
package com.torvotia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.torvotia.database.Contact;
import com.torvotia.database.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The contacts the last sync stored, split into the app's users (favourites) and those to invite;
 * nothing is sent.
 */
public class GetContactsRequest extends AsyncTask<Void, Void, Void> {

    protected Context mContext;
    private OnCompleteListener mListener;
    /**
     * Start empty so a query that throws leaves the listener an empty list instead of null.
     */
    private List<Contact> mFavorites = new ArrayList<Contact>();
    private List<Contact> mInvites = new ArrayList<Contact>();

    public interface OnCompleteListener {
        void onComplete(Collection<Contact> favoriteContacts, Collection<Contact> inviteContacts);
    }

    public GetContactsRequest(Context context, OnCompleteListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);
        try {
            mFavorites = databaseHelper.getContacts(true);
            mInvites = databaseHelper.getContacts(false);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        databaseHelper.onDestroy();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        mListener.onComplete(mFavorites, mInvites);
    }
}
