/*
 * Drives the web page's file-chooser request through MainActivity. With permissions already held,
 * the system chooser opens at once and its result reaches the page's callback; otherwise the
 * activity asks for them under code 102, hands the page null on denial, or offers app settings and
 * opens the chooser on resume.
 */
package app.rummy.apk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebChromeClient;

import app.rummy.apk.presentation.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileUploadTest extends ApiTestBase {

    /**
     * Both are granted or denied together in these tests, and the result arrays follow this order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA};
    /**
     * Each value the page's callback receives, including null, in call order.
     */
    private final List<Uri[]> received = new ArrayList<>();
    private ActivityController<MainActivity> controller;

    private MainActivity askForFile() {
        returningUser();
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("url", "http://site.test/")).setup();
        MainActivity main = controller.get();
        WebChromeClient chrome = shadowOf(main.webBinding.webView).getWebChromeClient();
        // received::add is passed as the ValueCallback, so each delivery lands in the list; the
        // params argument is null.
        chrome.onShowFileChooser(main.webBinding.webView, received::add, null);
        return main;
    }

    private boolean chooserOpened(MainActivity main) {
        // Drains every pending start-for-result, so a later call sees only launches made since.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            if (Intent.ACTION_CHOOSER.equals(next.intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void chosenFileReachesThePage() {
        // Granting before start means the activity can open the chooser without asking.
        shadowOf(app).grantPermissions(PERMISSIONS);
        MainActivity main = askForFile();
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // Delivers RESULT_OK with a single content URI as the chooser's result.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        assertArrayEquals(new Uri[]{Uri.parse("content://media/7")}, received.get(0));
    }

    @Test
    public void permissionsAreAskedForThenDeniedOrGranted() {
        MainActivity main = askForFile();
        // No permissions are held, so opening the chooser first triggers a request with code 102.
        assertEquals(102, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(102, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Denial hands the page null and launches nothing.
        assertNull(received.get(0));
        assertFalse(chooserOpened(main));

        // A fresh request, since the first one was already answered.
        shadowOf(main.webBinding.webView).getWebChromeClient().onShowFileChooser(main.webBinding.webView, received::add, null);
        main.onRequestPermissionsResult(102, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(chooserOpened(main));
    }

    @Test
    public void afterADenialSettingsAreOfferedAndTheChooserOpensOnReturn() {
        // A rationale flag routes the request to an explanatory dialog instead.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        MainActivity main = askForFile();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permissions are required", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work queued by the click before the launch is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page targets this app's package.
        assertEquals("package:app.rummy.apk", settings.getDataString());

        shadowOf(app).grantPermissions(PERMISSIONS);
        // Granting alone opens nothing; the check runs when the activity resumes.
        assertFalse(chooserOpened(main));
        controller.pause().resume();
        assertTrue(chooserOpened(main));
    }
}
