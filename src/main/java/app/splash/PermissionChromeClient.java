/*
 * Serves MainActivity's web view. It routes file inputs through the activity's file chooser and
 * grants every resource a page requests. While a video shows its custom view, the window switches
 * to full screen, and the exit is handed to a TaskRunnable on the main handler.
 */
package app.splash;

import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.rummy.apk.presentation.MainActivity;
import app.rummy.support.TaskRunnable;
import insets.WindowInsetsHelper;

public final class PermissionChromeClient extends WebChromeClient {

    public final MainActivity activity;

    public PermissionChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    // The page's file input: the chooser opens once the storage and camera permissions are there
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        // Only one callback is kept: an earlier one is answered with null first, which releases
        // the previous file input.
        if (activity.getFilePathCallback() != null) {
            activity.getFilePathCallback().onReceiveValue(null);
        }
        activity.setFilePathCallback(filePathCallback);
        // Without the permissions, the chooser is not opened here, and the callback stays stored.
        if (activity.checkStoragePermissions()) {
            activity.openFileChooser();
        }
        // Returning true tells the web view that the app took the request and will answer the
        // callback.
        return true;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // Every resource asked for is granted, with no prompt.
        request.grant(request.getResources());
    }

    // A video's full screen
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        activity.fullScreenEnabled = true;
        // API 30 and later use the insets helper; older versions set flags on the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsHelper.applyFullscreen(activity.getWindow());
        } else {
            activity.getWindow().getDecorView().setSystemUiVisibility(4102);
        }
    }

    @Override
    public void onHideCustomView() {
        // Posted rather than run at once, with the decor view for TaskRunnable kind 5.
        activity.getMainHandler().post(new TaskRunnable(5, activity, activity.getWindow().getDecorView()));
    }
}
