/*
 * Drives the splash start-up as a chain of numbered steps, each one scheduling the next on either
 * the executor or the main handler. A typical path runs 3 → 4 on the executor, which contacts the
 * API hosts and an optional proxy. It then moves to 6 on the main thread, which shows a
 * technical-work dialog or picks pendingUrl. From there it goes 7 → default → 1, opening the main
 * activity. The steps share state held on SplashActivity: underTechnicalWork, technicalWork,
 * apiHost, pendingUrl and the saved prefs. Step 4 writes this state before step 6 reads it.
 */
package app.splash;

import http.HttpClient;
import http.RequestBuilder;
import http.ResponseBody;

import android.app.ActivityManager;
import android.content.Intent;

import app.rummy.apk.model.ConfigResponse;
import app.rummy.apk.presentation.SplashActivity;
import app.rummy.apk.service.CheckUpdateService;

import dialog.DialogBuilder;
import json.ConfigParser;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

// One step of the splash start-up sequence, run on the executor or posted to the main handler.
// 0, 2 = launch without data
// 1 = open the main activity
// 3 = schedule step 4 on the executor
// 4 = fetch the remote config (executor task)
// 5 = show the fallback UI
// 6 = technical-work dialog or choose the link to open
// any other = make sure CheckUpdateService runs, then step 1

public final class SplashStepTask implements Runnable {

    public final SplashActivity activity;
    public final int step;

    public SplashStepTask(SplashActivity activity, int step) {
        this.activity = activity;
        this.step     = step;
    }

    @Override
    public final void run() {
        switch (step) {
            // Steps 0 and 2 do the same thing: launch with no payment method, email or user id.
            case 0: activity.launchWithData(null, null, null); break;
            case 1: activity.progressBar.setProgress(100); activity.openMainActivity(); break;
            case 2: activity.launchWithData(null, null, null); break;
            // Step 4 does blocking network I/O, so step 3 moves it onto the executor.
            case 3: activity.executor.execute(new SplashStepTask(activity, 4)); break;
            case 5: activity.showFallbackUi(); break;

            case 4: {
                // Asks each API host for the config until one answers without error
                activity.progressBar.setProgress(50);
                // Technical-work state is cleared first, so a result left over from an earlier run
                // cannot trigger the dialog in step 6.
                activity.underTechnicalWork = false;
                activity.technicalWork = null;

                if (activity.apiHosts != null) {
                    // Kept across hosts; the proxy fallback below reuses it
                    ConfigResponse config = null;
                    // counter grows for each host that is blank, throws, or returns a config whose
                    // status is "error". A host that answers with an empty body does not count.
                    // For example, with three hosts that all throw, counter reaches 3. With one
                    // throw, one error and one empty body, it stays at 2.
                    int counter = 0;
                    for (String apiHost : activity.apiHosts) {
                        if (apiHost != null && !apiHost.isEmpty()) {
                            try {
                                HttpClient client = network.ClientFactory.create();
                                StringBuilder url = activity.buildConfigUrl(apiHost);
                                RequestBuilder request = new RequestBuilder();
                                request.url(url.toString());
                                ResponseBody body = client.newCall(request.build()).execute().body;
                                Objects.requireNonNull(body);
                                String data = body.string();
                                if (!data.isEmpty()) {
                                    config = new ConfigParser().parse(data);
                                }
                            } catch (Exception ignored) {
                                counter++;
                                continue;
                            }
                            // No config yet: try the next host without counting this one
                            if (config == null) continue;
                            activity.apiHost = apiHost;
                            // The first host that yields a config becomes the current host, even
                            // if its status turns out to be "error".
                            activity.saveIfChanged("api_current_host", apiHost);
                            if (!"error".equals(config.getStatus())) {
                                if (config.getTechnicalWork() != null) {
                                    activity.underTechnicalWork = true;
                                    activity.technicalWork = config.getTechnicalWork();
                                }
                                // Under technical work the host list and links are left as they
                                // were, but the loop still stops at this host.
                                if (!activity.underTechnicalWork) {
                                    activity.saveIfChanged("api_host1", config.getApiHost1());
                                    activity.saveIfChanged("api_host2", config.getApiHost2());
                                    activity.saveIfChanged("api_host3", config.getApiHost3());
                                    activity.saveIfChanged("tracking_url", config.getTrackingUrl());
                                    activity.saveIfChanged("default_link", config.getDefaultLink());
                                    activity.saveIfChanged("redirect_to_host", config.getRedirectToHost());
                                    activity.saveIfChanged("proxy", config.getProxy());
                                    activity.saveIfChanged("proxy_auth", config.getProxyAuth());
                                    activity.saveIfChanged("proxy_user", config.getProxyUser());
                                    activity.saveIfChanged("proxy_password", config.getProxyPassword());
                                    activity.saveIfChanged("country", config.getCountry());
                                }
                                // A non-error config ends the search without incrementing counter,
                                // which also rules out the proxy fallback.
                                break;
                            }
                        }
                        counter++;
                    }

                    // Proxy fallback
                    if (counter >= activity.apiHosts.length && !activity.underTechnicalWork) {
                        // The fallback runs only when counter covers every listed host and no
                        // technical work was reported. The saved proxy must be in host:port form,
                        // and the first two colon-separated parts are used as host and port.
                        String proxyStr = activity.prefs.get("proxy");
                        if (!proxyStr.isEmpty()) {
                            String[] p = proxyStr.split(":");
                            if (p.length >= 2) {
                                Proxy proxy = new Proxy(Proxy.Type.HTTP,
                                        new InetSocketAddress(p[0], Integer.parseInt(p[1])));
                                try {
                                    String proxyAuth = activity.prefs.get("proxy_auth");
                                    // Credentials are passed only when proxy_auth is stored.
                                    // Otherwise the client gets null for them.
                                    HttpClient pc = network.ClientFactory.createWithProxy(proxy,
                                            !proxyAuth.isEmpty()
                                                    ? new network.ProxyCredentials(proxyAuth, 8)
                                                    : null);
                                    // The request goes to the current apiHost, which is the last
                                    // host that returned a config or whatever the activity already
                                    // held. The URL carries the app id, token, default locale and
                                    // app version.
                                    String configUrl = activity.apiHost + "/get-config?app_id="
                                            + activity.appId + "&token=" + activity.appToken
                                            + "&lng=" + Locale.getDefault()
                                            + "&version=" + activity.appVersion;
                                    RequestBuilder req = new RequestBuilder();
                                    req.url(configUrl);
                                    ResponseBody body = pc.newCall(req.build()).execute().body;
                                    Objects.requireNonNull(body);
                                    String data = body.string();
                                    if (!data.isEmpty()) config = new ConfigParser().parse(data);
                                    // Via the proxy only the three hosts, the tracking URL and the
                                    // default link are saved. Redirect, proxy and country settings
                                    // keep their stored values.
                                    if (config != null && !"error".equals(config.getStatus())) {
                                        activity.saveIfChanged("api_host1", config.getApiHost1());
                                        activity.saveIfChanged("api_host2", config.getApiHost2());
                                        activity.saveIfChanged("api_host3", config.getApiHost3());
                                        activity.saveIfChanged("tracking_url", config.getTrackingUrl());
                                        activity.saveIfChanged("default_link", config.getDefaultLink());
                                    }
                                } catch (Exception e) { logging.ErrorLogger.INSTANCE.log(e); }
                            }
                        }
                    }
                    // Step 6 is posted only inside the apiHosts null check. When apiHosts is null,
                    // step 4 ends without scheduling anything.
                    activity.mainHandler.post(new SplashStepTask(activity, 6));
                }
                break;
            }

            case 6: {
                // Shows the technical-work dialog, or picks the link to open next
                activity.progressBar.setProgress(60);
                // The dialog needs both the flag and the details object that step 4 set together.
                if (activity.underTechnicalWork && activity.technicalWork != null) {
                    DialogBuilder ab = new DialogBuilder(activity);
                    String msg = activity.technicalWork.getMsg();
                    SimpleDateFormat sdf =
                            new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                    sdf.setTimeZone(TimeZone.getDefault());
                    String timeStr = activity.technicalWork.getTime();
                    Objects.requireNonNull(timeStr);
                    // The stored time is in seconds since the epoch, so it is multiplied by 1000
                    // for Date. For example, "60" becomes 60000 ms. The result replaces {time} in
                    // the message, formatted as yyyy-MM-dd HH:mm in the default time zone.
                    long ts = Long.parseLong(timeStr) * 1000L;
                    Date date = new Date(ts);
                    Objects.requireNonNull(msg);
                    String formattedMsg = msg.replace("{time}", sdf.format(date));
                    ab.params.message = formattedMsg;
                    // The dialog cannot be dismissed, so the positive button's listener is the
                    // only way forward.
                    ab.params.cancelable = false;
                    String btnText = activity.technicalWork.getButton();
                    final InstallPromptListener clickListener = new InstallPromptListener(activity, 1);
                    ab.params.positiveText = btnText;
                    ab.params.positiveListener = clickListener;
                    ab.create().show();
                } else if (!activity.uid.equals("")) {
                    if (activity.pendingMethod != null) {
                        activity.pendingUrl = activity.pendingMethod;
                    } else {
                        String rtLink = activity.prefs.get("redirect_to_host");
                        String dlLink = activity.prefs.get("default_link");
                        activity.pendingUrl = !rtLink.isEmpty() ? rtLink : dlLink;
                    }
                    // Step 7 matches no case, so it runs the default branch on the executor, which
                    // then posts step 1 back to the main thread.
                    activity.executor.execute(new SplashStepTask(activity, 7));
                } else {
                    activity.progressBar.setProgress(100);
                    // With an empty uid, the tracking URL becomes pendingUrl and the main activity
                    // opens at once, skipping the service check.
                    activity.pendingUrl = activity.prefs.get("tracking_url");
                    activity.openMainActivity();
                }
                break;
            }

            default: {
                // Starts CheckUpdateService unless it already runs, then opens the main activity
                activity.progressBar.setProgress(80);
                boolean isRunning = false;
                // The running services are scanned by class name. A match stops the scan and
                // prevents a second start.
                for (ActivityManager.RunningServiceInfo s :
                        activity.activityManager.getRunningServices(Integer.MAX_VALUE)) {
                    if (CheckUpdateService.class.getName().equals(s.service.getClassName())) {
                        isRunning = true;
                        break;
                    }
                }
                if (!isRunning) {
                    activity.startService(new Intent(activity.getApplicationContext(), CheckUpdateService.class));
                }
                // Whether or not the service was started here, step 1 follows on the main thread
                // to finish the progress bar and open the main activity.
                activity.mainHandler.post(new SplashStepTask(activity, 1));
                break;
            }
        }
    }
}
