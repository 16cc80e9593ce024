/*
 * Logs in on a background thread and reports a LoginResult on the UI thread. It stops early with
 * NOT_REGISTERED when no phone number is stored, and makes and saves a device UUID on first use.
 * It sends phone, password and UUID as query parameters and maps the answer's status text through
 * LoginResult.fromStatus. Only an OK answer stores the login data in ApplicationSettings.
 */
package com.torvotia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.torvotia.api.ApiConnect;
import com.torvotia.api.Const;
import com.torvotia.api.UrlGenerator;
import com.torvotia.api.models.Result;
import com.torvotia.settings.ApplicationSettings;
import com.torvotia.settings.UserSettings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Logs in with the phone number and password that sign-up left in UserSettings and this
 * device's UUID; on OK the user and the server's settings are stored.
 */
public class LoginRequest extends AsyncTask<Void, Void, LoginResult> {

    private Context mContext;
    private OnCompleteListener mListener;

    public interface OnCompleteListener {
        void onComplete(LoginResult result);
    }

    public LoginRequest(Context context, OnCompleteListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    protected LoginResult doInBackground(Void... params) {
        UserSettings settings = UserSettings.getInstance();
        String phone = settings.getSetting(mContext, Const.user.PHONE_NUMBER);
        // No stored phone number means nothing is sent at all.
        if (phone == null) {
            return LoginResult.NOT_REGISTERED;
        }
        // A random id made once stands for the device, so a login from elsewhere shows.
        String uuid = settings.getSetting(mContext, Const.parameters.UUID);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            settings.setSetting(mContext, Const.parameters.UUID, uuid);
        }
        UrlGenerator url = new UrlGenerator(mContext, Const.request.LOGIN_USER, Const.parameters.PHONE_NUMBER, phone);
        url.append(Const.user.PASSWORD, settings.getSetting(mContext, Const.user.USER_PASS));
        url.append(Const.parameters.UUID, uuid);
        JSONObject response = ApiConnect.getInstance().httpGet(mContext, url);
        if (response == null) {
            return LoginResult.NO_CONNECTION;
        }
        // An unknown status text maps to NO_CONNECTION, as fromStatus falls back to it.
        LoginResult result = LoginResult.fromStatus(response.optString(Const.parameters.STATUS));
        if (result == LoginResult.OK) {
            try {
                // An OK answer without a data object is reported as NO_CONNECTION, so OK is
                // returned only after the login data was stored.
                ApplicationSettings.getInstance(mContext).storeLogin(Result.getData(response));
            } catch (JSONException e) {
                return LoginResult.NO_CONNECTION;
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(LoginResult result) {
        mListener.onComplete(result);
    }
}
