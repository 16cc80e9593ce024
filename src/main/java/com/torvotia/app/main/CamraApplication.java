package com.torvotia.app.main;

import android.app.Application;
import android.os.AsyncTask;

import com.torvotia.api.requests.LoginRequest;
import com.torvotia.api.requests.LoginResult;
import com.torvotia.settings.UserSettings;

/**
 * Logs the user in at start and tells the screen that registers for it how that went.
 */
public class CamraApplication extends Application {

    private CamraApplicationListener mListener;
    private LoginResult mResult;

    public interface CamraApplicationListener {
        void onLoadCompleted(LoginResult result);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The camera's tooltip reads the password without a null check.
        if (UserSettings.getInstance().getSetting(this, "userPass") == null) {
            UserSettings.getInstance().setSetting(this, "userPass", "");
        }
        mResult = null;
        new LoginRequest(this, new LoginRequest.OnCompleteListener() {
            @Override
            public void onComplete(LoginResult result) {
                mResult = result;
                if (mListener != null) {
                    mListener.onLoadCompleted(result);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A listener set after the answer came hears it at once.
     */
    public void setListener(CamraApplicationListener listener) {
        mListener = listener;
        if (listener != null && mResult != null) {
            listener.onLoadCompleted(mResult);
        }
    }
}
