package com.torvotia.app.main.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torvotia.database.Contact;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The contacts that can be invited, with a tick each. It lists none yet.
 */
public class InviteContactsAdapter extends BaseAdapter {

    public InviteContactsAdapter(Context context, Collection<Contact> inviteContacts) {
    }

    public void filter(String text) {
    }

    public List<Contact> getSelectedContacts() {
        return new ArrayList<Contact>();
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
