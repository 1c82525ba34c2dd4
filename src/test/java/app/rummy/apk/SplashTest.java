/*
 * Checks where SplashActivity sends the user, read from the url extra of the next started
 * activity. Without a stored uid it opens the tracking link; with one it opens the redirect link.
 * If the current host fails, the next one answering is used and saved. A technical-work answer
 * shows a dialog instead, and an error preloader answer still leads somewhere. preloaderPage
 * drives the preloader web view by hand: it waits for a load, fires onPageFinished and gives the
 * page-state callback a JSON value, as the page script would.
 */
package app.rummy.apk;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import app.rummy.apk.presentation.SplashActivity;
import app.rummy.apk.service.CheckUpdateService;
import app.splash.SplashJsBridge;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import stub.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest extends ApiTestBase {

    private String openedUrl() {
        start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        return nextActivity().getStringExtra("url");
    }

    @Test
    public void newUserGetsTrackingUrlAndReturningUserTheRedirect() {
        // With no uid the tracking link opens, and default_link is saved without the src
        // parameter.
        assertEquals(server.host() + "/files/index.html?src=tracking", openedUrl());
        assertEquals(server.host() + "/files/index.html", prefs.get("default_link"));
        // A stored uid makes this the returning-user path: the redirect link opens and
        // CheckUpdateService is started.
        prefs.put("uid", "u1");
        assertEquals(server.host() + "/files/index.html?src=redirect", openedUrl());
        assertEquals(CheckUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void firstHostDownSecondAnswersAndBecomesCurrent() {
        // The current host gets no answer, so the app falls back to the stub server and saves it
        // as the current host.
        prefs.put("api_current_host", "http://127.0.0.1:1");
        assertEquals(server.host() + "/files/index.html?src=tracking", openedUrl());
        assertEquals(server.host(), prefs.get("api_current_host"));
    }

    @Test
    public void technicalWorkShowsItsTimeAndItsButtonClosesTheApp() throws Exception {
        // The time is in Unix seconds; the test expects {time} to be replaced by it times 1000, as
        // a Date formatted yyyy-MM-dd HH:mm in the default time zone.
        answer("get-config", "{status: 'ok', response: {technical_work: {msg: 'Back at {time}', time: '1700000000', button: 'Close'}}}");
        SplashActivity splash = start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // getLatestAlertDialog gives null until a dialog exists, so runUntil keeps polling for up
        // to 20 s.
        AlertDialog dialog = AppHost.runUntil(ShadowAlertDialog::getLatestAlertDialog, 20_000);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1700000000000L));
        assertEquals("Back at " + time, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        // The close button finishes the splash without opening any other screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private SplashActivity preloaderPage(String state) throws Exception {
        answer("get-preloader-config", "{status: 'ok', response: {url: '{host}/files/preloader.html', owner_uid: 'o1'}}");
        SplashActivity splash = start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        ShadowWebView page = shadowOf(splash.webView);
        AppHost.runUntil(() -> page.getLastLoadedUrl(), 20_000);
        assertEquals(View.VISIBLE, splash.webView.getVisibility());
        // Robolectric's WebView runs no script, so the test finishes the page itself and hands the
        // last evaluateJavascript callback the state the page would report.
        page.getWebViewClient().onPageFinished(splash.webView, page.getLastLoadedUrl());
        page.getLastEvaluatedJavascriptCallback().onReceiveValue(state);
        return splash;
    }

    @Test
    public void preloaderPageGoesOnByItsButtonsOrItsTimer() throws Exception {
        prefs.put("uid", "u1");
        WebView view = preloaderPage("{\"hasAccept\":true}").webView;
        assertEquals(server.host() + "/files/preloader.html?apk_uid=o1", shadowOf(view).getLastLoadedUrl());
        SplashJsBridge bridge = (SplashJsBridge) shadowOf(view).getJavascriptInterface("Android");
        // Accept opens exactly the URL the button passes.
        bridge.onAcceptClicked("https://offer.test/go");
        assertEquals("https://offer.test/go", nextActivity().getStringExtra("url"));

        bridge = (SplashJsBridge) shadowOf(preloaderPage("{\"hasForm\":true}").webView).getJavascriptInterface("Android");
        // A submitted form stores the email upper-cased and the given id as the new uid, then
        // opens the redirect link.
        bridge.onFormSubmitted(null, "ann@mail.test", "user-9");
        assertEquals(server.host() + "/files/index.html?src=redirect", nextActivity().getStringExtra("url"));
        assertEquals("ANN@MAIL.TEST", prefs.get("email"));
        assertEquals("user-9", prefs.get("uid"));

        bridge = (SplashJsBridge) shadowOf(preloaderPage("{\"hasReject\":true}").webView).getJavascriptInterface("Android");
        // Reject opens the redirect link.
        bridge.onRejectClicked();
        assertEquals(server.host() + "/files/index.html?src=redirect", nextActivity().getStringExtra("url"));

        // The script's value may arrive JSON-quoted
        WebView page = preloaderPage("\"{\\\"hasAccept\\\":true,\\\"timerValue\\\":5}\"").webView;
        // timerValue 5 counts as 5000 ms of looper time: at 4900 ms the page is still visible, and
        // at 5000 ms it is gone and the redirect opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(View.VISIBLE, page.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(server.host() + "/files/index.html?src=redirect", nextActivity().getStringExtra("url"));
    }

    @Test
    public void errorAnswerLeadsToTheFallback() throws Exception {
        answer("get-preloader-config", "{status: 'error'}");
        SplashActivity splash = start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // Waits until the progress bar has reached at least 50 before checking the fallback
        // screen.
        AppHost.runUntil(() -> splash.progressBar.getProgress() >= 50, 20_000);
        assertEquals(View.VISIBLE, splash.logoImage.getVisibility());
        assertEquals(View.GONE, splash.fullscreenImage.getVisibility());
        // The fallback still opens some URL, shown here only as non-empty.
        assertFalse(nextActivity().getStringExtra("url").isEmpty());
    }
}
