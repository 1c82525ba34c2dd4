/*
 * Packs many unrelated deferred actions into one Runnable, chosen by kind, with target and
 * argument cast to whatever that kind needs. Kinds 0 to 5 forward to a font callback, token
 * listeners, a serial task step, job completion and full-screen UI. Kind 7 reads a splash config
 * and either loads a URL into the web view, fetches a screen-sized image through ConfigFetchTask,
 * or shows the fallback UI. Kind 6 shows a loaded bitmap. Kind 8 posts JSON over HTTP on the
 * calling thread and then posts kind 9 to the main handler, which reads the response and
 * subscribes to messaging topics.
 */
package app.rummy.support;

import android.app.job.JobParameters;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.rummy.apk.presentation.MainActivity;
import app.rummy.apk.presentation.SplashActivity;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.firebase.appcheck.AppCheckTokenResult;
import com.google.firebase.database.android.AndroidAppCheckTokenProvider;
import com.google.firebase.database.android.AndroidAuthTokenProvider;
import com.google.firebase.database.core.TokenProvider;
import com.google.firebase.internal.InternalTokenResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import logging.ErrorLogger;
import app.network.AppExecutors;
import app.splash.AdWebViewClient;
import app.splash.ConfigFetchTask;
import app.splash.SplashJsBridge;
import app.splash.SplashStepTask;
import tasks.ReleasableRunnable;

public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run; target and argument must have the types that branch casts to, or
     * run throws ClassCastException.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    public TaskRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((FontCallback) this.target).onFontLoaded((Typeface) this.argument);
                return;
            case 1:
                AndroidAppCheckTokenProvider.notifyTokenChange((TokenProvider.TokenChangeListener) this.target, (AppCheckTokenResult) this.argument);
                return;
            case 2:
                AndroidAuthTokenProvider.notifyTokenChange((TokenProvider.TokenChangeListener) this.target, (InternalTokenResult) this.argument);
                return;
            case 3: {
                Runnable runnable = (Runnable) this.argument;
                ReleasableRunnable releasableRunnable = (ReleasableRunnable) this.target;
                // scheduleNext runs in finally, so it is called even when the wrapped runnable
                // throws.
                try {
                    runnable.run();
                } finally {
                    releasableRunnable.scheduleNext();
                }
                return;
            }
            case 4: {
                ((JobInfoSchedulerService) this.target).jobFinished((JobParameters) this.argument, false);
                return;
            }
            case 5: {
                MainActivity mainActivity = (MainActivity) this.target;
                ((View) this.argument).setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                mainActivity.fullScreenEnabled = false;
                return;
            }
            case 6: {
                SplashActivity splashActivity = (SplashActivity) this.target;
                // Progress moves to 35, then to 40 when a bitmap arrived. A null bitmap shows the
                // fallback UI instead.
                splashActivity.progressBar.setProgress(35);
                Bitmap bitmap = (Bitmap) this.argument;
                if (bitmap != null) {
                    splashActivity.progressBar.setProgress(40);
                    splashActivity.fullscreenImage.setImageBitmap(bitmap);
                    splashActivity.fullscreenImage.setVisibility(View.VISIBLE);
                    splashActivity.logoImage.setVisibility(View.GONE);
                    splashActivity.webView.setVisibility(View.GONE);
                    // Posts the next splash step, SplashStepTask with 3, to the main looper after
                    // 3000 ms.
                    new Handler(Looper.getMainLooper()).postDelayed(new SplashStepTask(splashActivity, 3), 3000);
                    return;
                }
                splashActivity.showFallbackUi();
                return;
            }
            case 7: {
                SplashActivity splashActivity = (SplashActivity) this.target;
                splashActivity.progressBar.setProgress(25);
                JSONObject config = (JSONObject) this.argument;
                // Any status other than "ok" shows the fallback UI. A missing "response" object
                // makes getJSONObject throw, which also ends in the fallback UI.
                if ("ok".equals(config.optString("status"))) {
                    try {
                        JSONObject response = config.getJSONObject("response");
                        String url = response.optString("url", "");
                        String image = response.optString("image", "");
                        // A non-empty url takes priority over image; when both are empty the
                        // fallback UI is shown.
                        if (!url.isEmpty()) {
                            String ownerUid = splashActivity.ownerUid;
                            // A saved ownerUid wins. Only when it is empty is owner_uid taken from
                            // the response, and a non-empty one is stored under "owner_id".
                            // ownerUid must not be null here.
                            if (ownerUid.isEmpty()) {
                                ownerUid = response.optString("owner_uid", "");
                                splashActivity.ownerUid = ownerUid;
                                if (!ownerUid.isEmpty()) {
                                    splashActivity.prefs.put("owner_id", ownerUid);
                                }
                            }
                            splashActivity.progressBar.setProgress(40);
                            splashActivity.progressBar.setVisibility(View.GONE);
                            splashActivity.logoImage.setVisibility(View.GONE);
                            splashActivity.fullscreenImage.setVisibility(View.GONE);
                            splashActivity.webView.setVisibility(View.VISIBLE);
                            // The bridge is exposed to the page under the name "Android" before
                            // the URL loads.
                            splashActivity.webView.addJavascriptInterface(new SplashJsBridge(splashActivity), "Android");
                            splashActivity.webView.setWebViewClient(new AdWebViewClient(splashActivity));
                            if (!ownerUid.isEmpty()) {
                                // Every "{uid}" placeholder is replaced with the owner uid.
                                // Without a placeholder, apk_uid is appended unless the URL
                                // already has a non-empty one; for example, a query "?x=1" with
                                // uid u7 becomes "?x=1&apk_uid=u7".
                                if (url.contains("{uid}")) {
                                    url = url.replace("{uid}", ownerUid);
                                } else {
                                    Uri parsed = Uri.parse(url);
                                    Uri.Builder builder = parsed.buildUpon();
                                    String queryParameter = parsed.getQueryParameter("apk_uid");
                                    if (queryParameter == null || queryParameter.isEmpty()) {
                                        builder.appendQueryParameter("apk_uid", ownerUid);
                                    }
                                    url = builder.toString();
                                }
                            }
                            splashActivity.webView.loadUrl(url);
                            return;
                        } else if (!image.isEmpty()) {
                            int widthPixels = splashActivity.getResources().getDisplayMetrics().widthPixels;
                            int heightPixels = splashActivity.getResources().getDisplayMetrics().heightPixels;
                            String orientation = splashActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "h" : "v";
                            int[][] sizes = {new int[]{1080, 1920}, new int[]{1440, 2560}, new int[]{720, 1280}, new int[]{480, 800}, new int[]{2160, 3840}, new int[]{1200, 1920}};
                            int[] bestSize = sizes[0];
                            double bestDistance = Double.MAX_VALUE;
                            // Pick the predefined image size closest to the screen size
                            for (int index = 0; index < sizes.length; index++) {
                                int[] size = sizes[index];
                                double distance = Math.abs(size[1] - heightPixels) + Math.abs(size[0] - widthPixels);
                                if (distance < bestDistance) {
                                    bestSize = size;
                                    bestDistance = distance;
                                }
                            }
                            splashActivity.executor.execute(new ConfigFetchTask(splashActivity, image + orientation + bestSize[0] + "x" + bestSize[1] + ".jpg", 1));
                            return;
                        } else {
                            splashActivity.showFallbackUi();
                            return;
                        }
                    } catch (JSONException e) {
                        splashActivity.showFallbackUi();
                        return;
                    }
                } else {
                    splashActivity.showFallbackUi();
                    return;
                }
            }
            case 8: {
                // argument holds the URL at index 0 and the JSON body at index 1. The network call
                // blocks, so this kind must run off the main thread.
                String[] request = (String[]) this.argument;
                AppExecutors appExecutors = (AppExecutors) this.target;
                BufferedReader reader = null;
                HttpURLConnection connection = null;
                String responseBody = null;
                try {
                    connection = (HttpURLConnection) new URL(request[0]).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    connection.setRequestProperty("Accept", "application/json");
                    OutputStream outputStream = connection.getOutputStream();
                    // getBytes uses the platform default charset, which on Android is UTF-8 and
                    // matches the Content-Type header.
                    outputStream.write(request[1].getBytes());
                    outputStream.flush();
                    // HttpURLConnection throws here for an error status, so that response is
                    // logged and responseBody stays null. Each line read is followed by "\n",
                    // trailing newline included.
                    InputStream inputStream = connection.getInputStream();
                    if (inputStream != null) {
                        reader = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuilder sb = new StringBuilder();
                        while (true) {
                            String line = reader.readLine();
                            if (line == null) {
                                break;
                            }
                            sb.append(line);
                            sb.append("\n");
                        }
                        responseBody = sb.toString();
                    }
                } catch (Exception e) {
                    ErrorLogger.INSTANCE.log(e);
                } catch (Throwable error) {
                    if (connection != null) {
                        try {
                            connection.disconnect();
                        } catch (Exception ignored) {
                        }
                    }
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException ignored) {
                        }
                    }
                    throw error;
                }
                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Exception ignored) {
                    }
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {
                    }
                }
                // Hands the body, or null on failure, to the main thread as kind 9.
                AppExecutors.mainHandler.post(new TaskRunnable(9, appExecutors, responseBody));
                return;
            }
            case 9: {
                AppExecutors appExecutors = (AppExecutors) this.target;
                // A null body, invalid JSON or a status other than "ok" are ignored without any
                // effect.
                if (this.argument != null) {
                    try {
                        JSONObject json = new JSONObject((String) this.argument);
                        if ("ok".equals(json.optString("status"))) {
                            JSONObject response = json.optJSONObject("response");
                            // cookie_flag is set to "1" only when the response has "player" and a
                            // listener is registered.
                            if (response != null && response.has("player") && appExecutors.listener != null) {
                                LinkConfig.settings.put("cookie_flag", "1");
                            }
                            JSONObject client = response != null ? response.optJSONObject("client") : null;
                            // Each of the four keys present under "client" subscribes to the topic
                            // of the same name. The checks are independent, so several topics can
                            // be subscribed at once.
                            if (client != null) {
                                if (client.has("click_id")) {
                                    FirebaseMessaging.getInstance().subscribeToTopic("click_id");
                                }
                                if (client.has("registration")) {
                                    FirebaseMessaging.getInstance().subscribeToTopic("registration");
                                }
                                if (client.has("deposit")) {
                                    FirebaseMessaging.getInstance().subscribeToTopic("deposit");
                                }
                                if (client.has("withdraw")) {
                                    FirebaseMessaging.getInstance().subscribeToTopic("withdraw");
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    } catch (JSONException e) {
                        return;
                    }
                } else {
                    return;
                }
            }
            default:
                ((AtomicBoolean) this.target).set(true);
                ((CountDownLatch) this.argument).countDown();
                return;
        }
    }
}
