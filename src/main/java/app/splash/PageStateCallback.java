package app.splash;

import android.webkit.ValueCallback;

import app.rummy.apk.presentation.SplashActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import logging.ErrorLogger;

// Receives the preloader page's state from AdWebViewClient's script: a timer goes on when it runs out,
// a page with nothing to press goes on at once, otherwise the page's buttons go on
public final class PageStateCallback implements ValueCallback<String> {

    public final SplashActivity activity;

    public PageStateCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveValue(String value) {
        try {
            Object parsed = new JSONTokener(value).nextValue();
            // A script that returns a JSON string arrives quoted, so it is parsed twice. A null
            // result throws ClassCastException, which is caught.
            JSONObject state = parsed instanceof JSONObject ? (JSONObject) parsed : new JSONObject((String) parsed);
            if (!state.isNull("timerValue")) {
                // timerValue is in seconds. For example, 5 waits 5000 ms before step 0.
                activity.mainHandler.postDelayed(new SplashStepTask(activity, 0), state.getInt("timerValue") * 1000L);
            } else if (!state.optBoolean("hasAccept") && !state.optBoolean("hasReject") && !state.optBoolean("hasForm")) {
                activity.mainHandler.post(new SplashStepTask(activity, 2));
            }
        } catch (JSONException | ClassCastException e) {
            ErrorLogger.INSTANCE.log(e);
        }
    }
}
