package com.torvotia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.torvotia.api.models.Media;

import java.util.ArrayList;

public class GetMyMediaRequest extends AsyncTask<Void, Void, Void> {

    public interface OnCompleteListener {
        void onComplete(ArrayList<Media> result);

        void onFailed();
    }

    public GetMyMediaRequest(Context context, int firstMediaID, OnCompleteListener listener) {
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
