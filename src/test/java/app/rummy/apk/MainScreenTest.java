/*
 * Exercises MainActivity against the stub API: how it builds the first URL from intent extras and
 * stored values, routes links and JavaScript bridges, handles back, keeps cookies, obtains a uid
 * for a new install, and enters and leaves video full screen.
 */
package app.rummy.apk;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.rummy.apk.presentation.MainActivity;
import app.splash.JavascriptBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import stub.AppHost;
import web.AndroidInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ApiTestBase {

    private MainActivity open(String url) {
        return start(MainActivity.class, new Intent().putExtra("url", url));
    }

    private ShadowWebView page(MainActivity main) {
        return shadowOf(main.webBinding.webView);
    }

    @Test
    public void loadsTheUrlWithGetExtrasAndTellsTheSiteWhoItIs() {
        returningUser();
        prefs.put("sub_app_id", "s2");
        MainActivity main = start(MainActivity.class, new Intent().putExtra("url", "http://site.test/p?v={version}")
                .putExtra("extra_method", "GET").putExtra("extra_data", "{\"a\":\"b c\"}"));
        // {version} takes the stored version, GET extra_data fields become query parameters with
        // the space form-encoded as +, and uid is appended last.
        assertEquals("http://site.test/p?v=1.0&a=b+c&uid=u1", page(main).getLastLoadedUrl());
        // The suffix carries the stored app_id, sub_app_id and version; uid does not appear.
        assertTrue(main.webBinding.webView.getSettings().getUserAgentString().endsWith(";app=1;id=1.s2;v=1.0"));
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, main.webBinding.webView.getSettings().getMixedContentMode());
    }

    @Test
    public void aLaterIntentLoadsItsOwnUrlAndNotTheEarlierLink() {
        returningUser();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://site.test/deep"))).setup();
        // With no url extra, the VIEW intent's data URI is loaded, with uid added.
        assertEquals("http://site.test/deep?uid=u1", page(controller.get()).getLastLoadedUrl());
        controller.newIntent(new Intent().putExtra("url", "http://site.test/news"));
        // The new intent's extra is loaded rather than the earlier data URI.
        assertEquals("http://site.test/news?uid=u1", page(controller.get()).getLastLoadedUrl());
    }

    @Test
    public void linksOpenOutsideOrInsideAndBackGoesBack() {
        returningUser();
        MainActivity main = open("http://site.test/");
        WebView webView = main.webBinding.webView;
        // _open=app sends the link to another app with that parameter removed; true means the
        // WebView does not load it.
        assertTrue(page(main).getWebViewClient().shouldOverrideUrlLoading(webView, "http://shop.test/a?_open=app&q=1"));
        assertEquals("http://shop.test/a?q=1", shadowOf(main).getNextStartedActivity().getDataString());
        // A tel: link opens outside the app too.
        assertTrue(page(main).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:123"));
        assertEquals("tel:123", shadowOf(main).getNextStartedActivity().getDataString());
        // Without _open, an http link stays in the WebView, so the method returns false.
        assertFalse(page(main).getWebViewClient().shouldOverrideUrlLoading(webView, "http://site.test/b"));

        ((JavascriptBridge) page(main).getJavascriptInterface("AndroidRoute")).open("http://site.test/c");
        // Idling the main looper lets queued work from the bridge call run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://site.test/c", page(main).getLastLoadedUrl());
        ((AndroidInterface) page(main).getJavascriptInterface("Android")).saveData("click_id", "k7");
        // Values saved through the Android interface persist in AppSettings and read back
        // unchanged.
        assertEquals("k7", ((AndroidInterface) page(main).getJavascriptInterface("Android")).getData("click_id"));

        page(main).setCanGoBack(true);
        main.onBackPressed();
        // With canGoBack true, back calls goBack once; with false, it finishes the activity.
        assertEquals(1, page(main).getGoBackInvocations());
        page(main).setCanGoBack(false);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void cookiesAreKeptAndRestoredIntoAnEmptyStore() {
        returningUser();
        MainActivity main = open("http://site.test/");
        CookieManager.getInstance().setCookie("http://site.test/", "sid=42");
        // The finish URL carries ?uid, but the cookie lookup still finds the site's cookie.
        page(main).getWebViewClient().onPageFinished(main.webBinding.webView, "http://site.test/?uid=u1");
        assertTrue(main.isLoaded());
        assertEquals("sid=42", prefs.get("cookies"));

        CookieManager.getInstance().removeAllCookies(null);
        // A fresh activity with an emptied store writes the saved cookie string back.
        open("http://site.test/");
        assertEquals("sid=42", CookieManager.getInstance().getCookie("http://site.test/"));
    }

    @Test
    public void newInstallGetsItsUidBeforeLoading() {
        // There is no returningUser call, so preferences start empty and the app must obtain a uid
        // from the stub API first.
        MainActivity main = open("http://site.test/");
        // Polls until a non-empty uid is stored.
        String uid = AppHost.runUntil(() -> prefs.get("uid").isEmpty() ? null : prefs.get("uid"), 10_000);
        AppHost.runUntil(() -> page(main).getLastLoadedUrl(), 10_000);
        assertEquals("http://site.test/?uid=" + uid, page(main).getLastLoadedUrl());
        // A new install also asks for notification permission.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void videoFullScreenComesAndGoes() {
        returningUser();
        MainActivity main = open("http://site.test/");
        page(main).getWebChromeClient().onShowCustomView(new View(main), null);
        // Showing a custom view switches full screen on immediately.
        assertTrue(main.fullScreenEnabled);
        page(main).getWebChromeClient().onHideCustomView();
        // Leaving full screen completes only after queued main-looper work runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.fullScreenEnabled);
        assertEquals(4102, main.getWindow().getDecorView().getSystemUiVisibility());
    }
}
