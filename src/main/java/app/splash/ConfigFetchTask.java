/*
 * Runs network work for the splash screen off the main thread and reports back through the
 * activity's main handler. Mode 0 requests the preloader config as JSON and posts it as a
 * TaskRunnable with code 7. Any other mode downloads an image and posts the Bitmap with code 6.
 * Any Exception on either path posts SplashStepTask step 5, so the activity can show its fallback
 * UI instead of stalling.
 */
package app.splash;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import app.rummy.apk.presentation.SplashActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public final class ConfigFetchTask implements Runnable {

    public final SplashActivity activity;
    public final String url;
    public final int mode; // 0 = preloader config, any other value = image download

    public ConfigFetchTask(SplashActivity activity, String url, int mode) {
        this.activity = activity;
        this.url      = url;
        this.mode     = mode;
    }

    @Override
    public final void run() {
        // Only the exact value 0 selects the config request. Every other value, including
        // negatives, downloads an image.
        switch (mode) {
            case 0: runMetadataFetch(); break;
            default: runBackgroundFetch(); break;
        }
    }

    private void runMetadataFetch() {
        Handler handler = activity.mainHandler;
        try {
            // The owner id is read from prefs before the URL is built, and it decides whether the
            // request carries the uid.
            activity.ownerUid = activity.prefs.get("owner_id");
            String urlConnection;
            // With a stored owner id the query is just app_id. With an empty one, uid is appended,
            // giving a URL of the form <url>/get-preloader-config?app_id=A&uid=U.
            if (!activity.ownerUid.isEmpty()) {
                urlConnection = url + "/get-preloader-config?app_id=" + activity.appId;
            } else {
                urlConnection = url + "/get-preloader-config?app_id=" + activity.appId
                        + "&uid=" + activity.uid;
            }

            HttpURLConnection connection =
                    (HttpURLConnection) new URL(urlConnection).openConnection();
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            try {
                // The "\A" delimiter matches only the start of input, so next() returns the whole
                // response body as one token.
                Scanner s = new Scanner(inputStream).useDelimiter("\\A");
                try {
                    String data = s.hasNext() ? s.next() : "";
                    // An empty body becomes "", which JSONObject rejects by throwing. The outer
                    // catch then turns that into step 5.
                    JSONObject jRoot = new JSONObject(data);
                    handler.post(new app.rummy.support.TaskRunnable(7, activity, jRoot));
                } finally {
                    s.close();
                }
            } catch (Throwable th) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
            if (inputStream != null) inputStream.close();
        } catch (Exception ignored) {
            // Any failure on the config path is swallowed here: a bad URL, an HTTP error, an
            // unreadable body or invalid JSON. Each leads to the fallback step.
            handler.post(new SplashStepTask(activity, 5));
        }
    }

    private void runBackgroundFetch() {
        String url       = this.url;
        Handler handler  = activity.mainHandler;
        try {
            activity.progressBar.setProgress(30);
            URL urlConnection = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) urlConnection.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            // decodeStream returns null for data it cannot decode, and that null is still posted
            // with code 6 rather than triggering the fallback.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            handler.post(new app.rummy.support.TaskRunnable(6, activity, bitmap));
        } catch (Exception ignored) {
            handler.post(new SplashStepTask(activity, 5));
        }
    }
}
