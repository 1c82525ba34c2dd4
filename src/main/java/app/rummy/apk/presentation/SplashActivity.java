/*
 * Reads the saved uid and owner id and the app's id, token and version name, saves any that
 * changed, and picks the first non-empty API host. It then runs ConfigFetchTask against the
 * preloader host on a single-thread executor. The public fields are the state shared with the
 * splash tasks and callbacks. launchWithData and showFallbackUi both run SplashStepTask of kind 3,
 * and openMainActivity ends the splash by starting MainActivity and finishing.
 */
package app.rummy.apk.presentation;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.rummy.support.AppSettings;

import app.rummy.apk.R;
import app.rummy.apk.model.ConfigResponse;
import app.splash.ConfigFetchTask;
import app.splash.SplashStepTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import logging.ErrorLogger;

// The launcher: asks the API for the preloader and the config (SplashStepTask, ConfigFetchTask), then opens MainActivity
public class SplashActivity extends Activity {

    public WebView webView;
    public ProgressBar progressBar;
    public ImageView fullscreenImage;
    public ImageView logoImage;
    /**
     * PageStateCallback posts its delayed and immediate steps through this handler, so they run on
     * the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Has one background thread, so fetch tasks submitted here run one after another.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public ActivityManager activityManager;
    public AppSettings prefs;
    public String uid;
    public String appId;
    public String appToken;
    public String appVersion;
    public String ownerUid;
    /**
     * Holds the candidate hosts in priority order, empty entries included; apiHost is the first
     * non-empty one.
     */
    public String[] apiHosts;
    public String apiHost;
    public boolean underTechnicalWork;
    public ConfigResponse.TechnicalWork technicalWork;
    /**
     * Set by launchWithData for the later steps.
     */
    public String pendingMethod;
    /**
     * Sent to MainActivity as the "url" extra.
     */
    public String pendingUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        fullscreenImage = findViewById(R.id.fullscreenImage);
        logoImage = findViewById(R.id.logoImage);
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Kind 21 is the preference store, and its get returns "" for a key never saved.
        prefs = new AppSettings(this, 21);
        uid = prefs.get("uid");
        ownerUid = prefs.get("owner_id");
        appId = getString(R.string.app_id);
        appToken = getString(R.string.app_token);
        try {
            // If the package lookup fails, appVersion stays null and saveIfChanged skips it.
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ErrorLogger.INSTANCE.log(e);
        }
        // Stored in preferences so that code outside this activity, such as CheckUpdateService,
        // can read the id and version.
        saveIfChanged("app_id", appId);
        saveIfChanged("app_token", appToken);
        saveIfChanged("version", appVersion);

        // The host that answered last, those that the config named, then the built-in ones
        ArrayList<String> hosts = new ArrayList<>(Arrays.asList(prefs.get("api_current_host"),
                prefs.get("api_host1"), prefs.get("api_host2"), prefs.get("api_host3")));
        // The built-in hosts go last, so saved hosts are tried first.
        hosts.addAll(Arrays.asList(getResources().getStringArray(R.array.api_hosts)));
        apiHosts = hosts.toArray(new String[0]);
        // Example: with nothing saved, the four preference entries are "" and the first built-in
        // host is chosen; if every entry is empty, apiHost stays null.
        for (String host : apiHosts) {
            if (!host.isEmpty()) {
                apiHost = host;
                break;
            }
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // The preloader host comes from resources, not from apiHosts, and the task runs off the
        // main thread.
        executor.execute(new ConfigFetchTask(this, getString(R.string.preloader_host), 0));
    }

    public void saveIfChanged(String key, String value) {
        // A null value is not stored, and a value equal to the saved one causes no write.
        if (value != null && !value.equals(prefs.get(key))) {
            prefs.put(key, value);
        }
    }

    /**
     * Returns a builder so that callers can append more parameters; the locale goes in through its
     * toString form, such as en_US.
     */
    public StringBuilder buildConfigUrl(String host) {
        return new StringBuilder(host).append("/get-config?app_id=").append(appId).append("&token=").append(appToken)
                .append("&lng=").append(Locale.getDefault()).append("&version=").append(appVersion);
    }

    // From the preloader page (or its timer): goes on to the config, with what the page handed over
    public void launchWithData(String method, String email, String userid) {
        pendingMethod = method;
        // A null email is not saved, because saveIfChanged skips null.
        saveIfChanged("email", email);
        // Only a non-null userid replaces the uid, both in memory and in preferences.
        if (userid != null) {
            uid = userid;
            saveIfChanged("uid", userid);
        }
        // The view change and the next step run on the UI thread, whichever thread called.
        runOnUiThread(() -> {
            webView.setVisibility(View.GONE);
            new SplashStepTask(this, 3).run();
        });
    }

    /**
     * Runs the step on the caller's thread, and it changes views, so it must be called on the UI
     * thread.
     */
    public void showFallbackUi() {
        logoImage.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        fullscreenImage.setVisibility(View.GONE);
        new SplashStepTask(this, 3).run();
    }

    // Push extras and deep links that started the app go on to MainActivity
    public void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // Extras are copied only when the starting intent has some.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        // The deep link data is passed as it is, null included.
        intent.setData(getIntent().getData());
        intent.putExtra("url", pendingUrl);
        startActivity(intent);
        // Finishing removes the splash, so Back from MainActivity does not return to it.
        finish();
    }
}
