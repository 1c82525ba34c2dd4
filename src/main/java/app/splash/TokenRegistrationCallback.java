/*
 * Serves two flows for MainActivity. onActivityResult answers the page's pending file callback
 * with the chooser's result and clears it. onComplete sends a fetched push token to the saved
 * host's /register-token as JSON with the uid and app id. It uses AppExecutors with the activity
 * as listener.
 */
package app.splash;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.network.AppExecutors;
import app.rummy.apk.presentation.MainActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

import logging.ErrorLogger;
import ui.BaseActivity;

// The file chooser's result for the page, and the push token's registration at the API
public final class TokenRegistrationCallback implements BaseActivity.ResultCallback, OnCompleteListener<String> {

    public final MainActivity activity;

    public TokenRegistrationCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(int resultCode, Intent data) {
        // With no pending callback, the result is dropped.
        if (activity.getFilePathCallback() == null) {
            return;
        }
        // Stays null on cancel, so the page sees that no file was chosen.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            // No data: the camera took the photo
            String chosen = data == null || data.getDataString() == null ? activity.getCameraPhotoPath() : data.getDataString();
            // The camera path can be null too; then the page gets null.
            if (chosen != null) {
                results = new Uri[]{Uri.parse(chosen)};
            }
        }
        // The callback is answered once and cleared, so the next chooser starts fresh.
        activity.getFilePathCallback().onReceiveValue(results);
        activity.setFilePathCallback(null);
    }

    @Override
    public void onComplete(Task<String> task) {
        // A failed token fetch sends nothing.
        if (!task.isSuccessful()) {
            return;
        }
        try {
            JSONObject json = new JSONObject()
                    .put("uid", activity.getUid())
                    .put("app_id", activity.getAppId())
                    .put("token", task.getResult());
            // The activity is the listener, so the answer goes back to it.
            new AppExecutors(activity).post(activity.prefs.get("api_current_host") + "/register-token", json.toString());
        } catch (JSONException e) {
            ErrorLogger.INSTANCE.log(e);
        }
    }
}
