package com.torvotia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.torvotia.database.Contact;

import java.util.Collection;

public class GetContactsRequest extends AsyncTask<Void, Void, Void> {

    public interface OnCompleteListener {
        void onComplete(Collection<Contact> favoriteContacts, Collection<Contact> inviteContacts);
    }

    public GetContactsRequest(Context context, OnCompleteListener listener) {
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
