/*
 * Each instance only keeps an int kind, and the static push-click report does the work. The fields
 * go into one JSON object, and its text is queued by AppExecutors for a POST to host +
 * "/push-click".
 */
package analytics;

import app.network.AppExecutors;

import org.json.JSONException;
import org.json.JSONObject;

import logging.ErrorLogger;

public final class EventTracker {

    public final int kind;

    public EventTracker(int kind) {
        this.kind = kind;
    }

    // Reports a push notification's click to the API
    public static void reportPushClick(String uid, String host, String pushId, int status, String notificationId) {
        try {
            JSONObject json = new JSONObject()
                    .put("uid", uid)
                    .put("push_id", pushId)
                    .put("notification_id", notificationId)
                    .put("status", status);
            new AppExecutors(null).post(host + "/push-click", json.toString());
        } catch (JSONException e) {
            // If the body cannot be built, the error is logged and no request is queued.
            ErrorLogger.INSTANCE.log(e);
        }
    }
}
