/*
 * Checks update checks and file downloads. CheckUpdateService, given an update answer, saves the
 * APK under the external files dir as file_name and sets update to "1". MainActivity then offers
 * it in a dialog whose positive button starts an install view intent for that file. An answer with
 * an empty url leaves update unset. A web view download is queued in DownloadManager with the page
 * cookie and user agent, and is opened when the completion broadcast arrives.
 */
package app.rummy.apk;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Pair;
import android.webkit.CookieManager;

import app.rummy.apk.presentation.MainActivity;
import app.rummy.apk.service.CheckUpdateService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import stub.AppHost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateAndDownloadTest extends ApiTestBase {

    private void checkUpdate() {
        // Starts one command (flags 0, startId 1), then waits until the service stops itself,
        // which marks the end of its work, for up to 10 s.
        CheckUpdateService service = Robolectric.buildService(CheckUpdateService.class).create().startCommand(0, 1).get();
        AppHost.runUntil(() -> shadowOf(service).isStoppedBySelf(), 10_000);
    }

    @Test
    public void newerApkIsDownloadedOfferedAndInstalled() throws Exception {
        returningUser();
        checkUpdate();
        assertEquals("1", prefs.get("update"));
        File apk = new File(app.getExternalFilesDir(null), prefs.get("file_name"));
        // The saved file must match, byte for byte, the APK the stub server serves.
        assertArrayEquals(Files.readAllBytes(new File("stubs/files/app-2.0.apk").toPath()), Files.readAllBytes(apk.toPath()));

        start(MainActivity.class, new Intent().putExtra("url", "http://site.test/"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog message must end with "What new:\n" followed by the answer's what_new text.
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("What new:\nFaster tables"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent's data path is the saved APK file itself.
        assertEquals(apk.getPath(), install.getData().getPath());
    }

    @Test
    public void answerWithoutUpdateLeavesUpdateUnset() throws Exception {
        returningUser();
        // An empty url and what_new count as no update, so update stays "".
        answer("check-update", "{status: 'ok', response: {url: '', what_new: ''}}");
        checkUpdate();
        assertEquals("", prefs.get("update"));
    }

    @Test
    public void pageDownloadIsEnqueuedAndOpenedWhenComplete() {
        returningUser();
        MainActivity main = start(MainActivity.class, new Intent().putExtra("url", "http://site.test/"));
        // The cookie is set before the download starts, so the request can carry it.
        CookieManager.getInstance().setCookie("http://site.test/", "sid=5");
        shadowOf(main.webBinding.webView).getDownloadListener()
                .onDownloadStart("http://site.test/files/report.pdf?x=1", "UA/1", "", "application/pdf", 10);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        DownloadManager.Request request = downloads.getRequest(0);
        assertTrue(shadowOf(request).getRequestHeaders().contains(new Pair<>("cookie", "sid=5")));
        assertTrue(shadowOf(request).getRequestHeaders().contains(new Pair<>("User-Agent", "UA/1")));
        assertEquals(new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "report.pdf").getPath(),
                shadowOf(request).getDestination().getPath());

        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The broadcast uses id 0, the same index getRequest(0) read, so the receiver matches this
        // download.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // On success, the file is opened with ACTION_VIEW and the request's MIME type.
        assertEquals("application/pdf", open.getType());
    }
}
