package com.torvotia.app.main.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.torvotia.R;
import com.torvotia.database.Contact;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * The contacts that can be invited, each with a tick; filter() narrows the rows shown, the ticks
 * stay.
 */
public class InviteContactsAdapter extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    private List<Contact> mContacts;
    private List<Contact> mShown;
    private List<Contact> mSelected = new ArrayList<Contact>();

    public InviteContactsAdapter(Context context, Collection<Contact> inviteContacts) {
        mContext = context;
        mContacts = new ArrayList<Contact>(inviteContacts);
        mShown = new ArrayList<Contact>(mContacts);
    }

    /**
     * Shows the contacts whose name or number holds the text, in any case.
     */
    public void filter(String text) {
        String lower = text.toLowerCase(Locale.getDefault());
        mShown.clear();
        for (Contact contact : mContacts) {
            if (contact.getName().toLowerCase(Locale.getDefault()).contains(lower) || contact.getPhoneNumber().contains(text)) {
                mShown.add(contact);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The ticked contacts in the order they were ticked, also those the filter hides.
     */
    public List<Contact> getSelectedContacts() {
        return new ArrayList<Contact>(mSelected);
    }

    @Override
    public int getCount() {
        return mShown.size();
    }

    @Override
    public Object getItem(int position) {
        return mShown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckBox row = (CheckBox) convertView;
        if (row == null) {
            row = (CheckBox) LayoutInflater.from(mContext).inflate(R.layout.invite_contact_item, parent, false);
            row.setOnClickListener(this);
        }
        Contact contact = mShown.get(position);
        row.setTag(contact);
        row.setText(contact.getName() + "\n" + contact.getPhoneNumber());
        row.setChecked(mSelected.contains(contact));
        return row;
    }

    @Override
    public void onClick(View v) {
        // The box has already toggled itself; the row's contact follows it
        if (((CheckBox) v).isChecked()) {
            mSelected.add((Contact) v.getTag());
        } else {
            mSelected.remove(v.getTag());
        }
    }
}
