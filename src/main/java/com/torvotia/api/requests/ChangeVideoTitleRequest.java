package com.torvotia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.torvotia.api.models.Media;

public class ChangeVideoTitleRequest extends AsyncTask<Void, Void, Void> {

    public ChangeVideoTitleRequest(Media media, String newTitle, Context context) {
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
