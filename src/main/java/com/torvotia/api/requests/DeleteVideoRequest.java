package com.torvotia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.torvotia.api.models.Media;

public class DeleteVideoRequest extends AsyncTask<Void, Void, Void> {

    public DeleteVideoRequest(Media media, Context context) {
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
