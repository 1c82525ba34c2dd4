/*
 * Each start spawns a thread that asks the saved host's /check-update about the saved app_id and
 * version. When the answer's status is "ok" and it names an APK url, the file is streamed into the
 * app's external files directory. The update flag, the file name and the release notes are then
 * saved for MainActivity. A failure is logged, and the service stops itself either way.
 */
package app.rummy.apk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.rummy.support.AppSettings;

import app.rummy.apk.presentation.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.json.JSONObject;

import http.RequestBuilder;
import logging.ErrorLogger;
import network.ClientFactory;

// Asks the API for a newer version; downloads its APK for MainActivity's update dialog, then stops
public class CheckUpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread, so the network work moves to a new thread.
        new Thread(this::checkUpdate).start();
        // If the process is killed, the check is not restarted.
        return START_NOT_STICKY;
    }

    private void checkUpdate() {
        AppSettings prefs = new AppSettings(this, 21);
        try {
            String url = prefs.get("api_current_host") + "/check-update?app_id=" + prefs.get("app_id")
                    + "&version=" + prefs.get("version");
            JSONObject answer = new JSONObject(ClientFactory.create()
                    .newCall(new RequestBuilder().url(url).build()).execute().body.string());
            JSONObject response = answer.optJSONObject("response");
            // An absent "response" gives "", so the download is skipped.
            String apkUrl = response == null ? "" : response.optString("url");
            if ("ok".equals(answer.optString("status")) && !apkUrl.isEmpty()) {
                String fileName = MainActivity.getFileNameFromUrl(apkUrl);
                try (InputStream in = new URL(apkUrl).openStream();
                     OutputStream out = new FileOutputStream(new File(getExternalFilesDir(null), fileName))) {
                    // Copies in 8 KB chunks until the stream ends, and both streams close even
                    // when the copy throws.
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                // These are written only after the copy completes, so a failed download leaves the
                // flag unset.
                prefs.put("update", "1");
                prefs.put("file_name", fileName);
                prefs.put("what_new", response.optString("what_new"));
            }
        } catch (Exception e) {
            ErrorLogger.INSTANCE.log(e);
        }
        // Reached after success and after any caught failure.
        stopSelf();
    }
}
