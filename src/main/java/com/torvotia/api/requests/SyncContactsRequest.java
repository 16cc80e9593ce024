/*
 * Runs on the background thread of GetContactsRequest. It reads the phone book's numbers and names
 * and sends the normalized numbers in one request. Each contact whose number the server returned
 * is marked as a user, and the stored contacts are replaced with the result. Then the parent's
 * read runs, so the listener gets the stored lists. When the request or parsing fails the stored
 * contacts are kept and the listener still receives them.
 */
package com.torvotia.api.requests;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.torvotia.api.ApiConnect;
import com.torvotia.api.Const;
import com.torvotia.api.UrlGenerator;
import com.torvotia.api.models.Result;
import com.torvotia.database.Contact;
import com.torvotia.database.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Sends the phone book's numbers to the server, which answers those of the app's users (the
 * favourites), and stores the phone book with that mark; then hands both lists over.
 */
public class SyncContactsRequest extends GetContactsRequest {

    public SyncContactsRequest(Context context, OnCompleteListener listener) {
        super(context, listener);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Number -> name, one contact per number, in the phone book's order
        Map<String, String> phoneBook = new LinkedHashMap<String, String>();
        // Sorted by display name, so for a number shared by two contacts the name that comes first
        // in that order is kept.
        Cursor cursor = mContext.getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.DISPLAY_NAME);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // normalizeNumber drops formatting such as spaces, dashes and brackets, so "(020)
                // 555-01" and "02055501" count as one number.
                String number = PhoneNumberUtils.normalizeNumber(cursor.getString(1));
                if (!number.isEmpty() && !phoneBook.containsKey(number)) {
                    phoneBook.put(number, cursor.getString(0));
                }
            }
            cursor.close();
        }
        UrlGenerator url = new UrlGenerator(mContext, Const.request.SYNC_CONTACTS, Const.parameters.PHONE_NUMBERS,
                TextUtils.join(",", phoneBook.keySet()));
        JSONObject response = ApiConnect.getInstance().httpGet(mContext, url);
        DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);
        try {
            // Without the server's answer the stored contacts stay as they were
            if (response != null && Const.parameters.OK.equals(response.optString(Const.parameters.STATUS))) {
                // getJSONArray throws when the list is missing or not an array, and the catch
                // below then leaves the old contacts in place.
                JSONArray answer = Result.getData(response).getJSONArray(Const.parameters.PHONE_NUMBERS);
                Set<String> users = new HashSet<String>();
                for (int i = 0; i < answer.length(); i++) {
                    // The server's numbers are matched as exact strings against the normalized
                    // ones sent, so they must come back in that form to mark a contact.
                    users.add(answer.getString(i));
                }
                List<Contact> contacts = new ArrayList<Contact>();
                for (Map.Entry<String, String> entry : phoneBook.entrySet()) {
                    contacts.add(new Contact(entry.getValue(), entry.getKey(), users.contains(entry.getKey())));
                }
                databaseHelper.replaceContacts(contacts);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        databaseHelper.onDestroy();
        return super.doInBackground(params);
    }
}
