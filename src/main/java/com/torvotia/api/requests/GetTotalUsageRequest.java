package com.torvotia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

public class GetTotalUsageRequest extends AsyncTask<Void, Void, Void> {

    public interface OnCompleteListener {
        void onComplete(int mbUsage, int videoCount, int imageCount);
    }

    public GetTotalUsageRequest(Context context, OnCompleteListener listener) {
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
