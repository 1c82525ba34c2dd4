// The start: plays Android's part for the app under Robolectric, with the API stand-in answering (not part of the app).
// It launches the app, runs its looper and background work, starts what the app asks for, and prints and saves each screen.
// Run: mvn -B test -Dtest=AppHost (the test command leaves it out).
package stub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import app.rummy.apk.R;
import app.rummy.apk.presentation.MainActivity;
import app.rummy.apk.presentation.SplashActivity;
import app.rummy.apk.service.CheckUpdateService;
import app.splash.AdWebViewClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    private int screens;
    private String shown = "";

    // Runs the main looper (its clock goes on with it) while background threads work, until the value is there
    public static <T> T runUntil(Supplier<T> value, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        for (T found = value.get(); ; found = value.get()) {
            if (found != null && !Boolean.FALSE.equals(found)) {
                return found;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        ApiServer server = ApiServer.fromFile(Uri.parse(app.getString(R.string.preloader_host)).getPort(),
                new File("stubs/api.json"));
        server.start();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
            Intent next = runUntil(() -> {
                show(splash);
                playPreloaderPage(splash);
                Intent service = shadowOf(app).getNextStartedService();
                if (service != null && CheckUpdateService.class.getName().equals(service.getComponent().getClassName())) {
                    Robolectric.buildService(CheckUpdateService.class, service).create().startCommand(0, 1);
                }
                return shadowOf(app).getNextStartedActivity();
            }, 60_000);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            WebView webView = main.webBinding.webView;
            shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
            runUntil(() -> server.posted.isEmpty() ? null : true, 10_000);
            show(main);
        } finally {
            server.stop();
        }
    }

    // The web view loads no page here: the host reads the preloader page and answers AdWebViewClient's script for it
    private void playPreloaderPage(SplashActivity splash) {
        String url = shadowOf(splash.webView).getLastLoadedUrl();
        if (url == null || !(shadowOf(splash.webView).getWebViewClient() instanceof AdWebViewClient)
                || shadowOf(splash.webView).getLastEvaluatedJavascriptCallback() != null) {
            return;
        }
        shadowOf(splash.webView).getWebViewClient().onPageFinished(splash.webView, url);
        try (Scanner page = new Scanner(new URL(url).openStream()).useDelimiter("\\A")) {
            String html = page.hasNext() ? page.next() : "";
            Matcher timer = Pattern.compile("id=\"adv-timer\"[^>]*data-value=\"(\\d+)\"").matcher(html);
            shadowOf(splash.webView).getLastEvaluatedJavascriptCallback().onReceiveValue(
                    "{\"hasAccept\":" + html.contains("id=\"adv-button-accept\"") + ",\"hasReject\":"
                            + html.contains("id=\"adv-button-reject\"") + ",\"hasForm\":" + html.contains("id=\"adv-form\"")
                            + ",\"timerValue\":" + (timer.find() ? timer.group(1) : "null") + "}");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // Prints what the screen shows, and saves its picture, whenever that changes
    private void show(Activity activity) {
        StringBuilder text = new StringBuilder(activity.getClass().getSimpleName()).append(":\n");
        describe(activity.getWindow().getDecorView(), text);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            text.append("  dialog: ").append(shadowOf(dialog).getMessage()).append('\n');
        }
        if (text.toString().equals(shown)) {
            return;
        }
        shown = text.toString();
        System.out.print(shown);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", "screen-" + (++screens) + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        System.out.println("  picture: " + png);
    }

    private static void describe(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() != View.NO_ID && view.getId() >>> 24 == 0x7f) {
            text.append("  ").append(view.getResources().getResourceEntryName(view.getId()))
                    .append(" (").append(view.getClass().getSimpleName()).append(")");
            if (view instanceof ProgressBar) {
                text.append(" progress ").append(((ProgressBar) view).getProgress());
            }
            if (view instanceof WebView) {
                text.append(" url ").append(shadowOf((WebView) view).getLastLoadedUrl())
                        .append("\n    user agent: ").append(((WebView) view).getSettings().getUserAgentString());
            }
            text.append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
