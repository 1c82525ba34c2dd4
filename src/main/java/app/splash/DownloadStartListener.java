/*
 * Turns each download from the web view into a DownloadManager request for the same url. The file
 * is saved in the app's own external Downloads directory, under the name MainActivity derives from
 * the url. A notification shows progress and stays after completion.
 */
package app.splash;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;

import app.rummy.apk.presentation.MainActivity;

// A download that the page starts goes to DownloadManager, with the page's cookies and user agent
public final class DownloadStartListener implements DownloadListener {

    public final MainActivity activity;

    public DownloadStartListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimetype);
        // The cookies come from the web view's store for this exact url, so a download behind a
        // login carries the same session.
        request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url));
        request.addRequestHeader("User-Agent", userAgent);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file name is derived from the url alone, not from contentDisposition.
        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS,
                MainActivity.getFileNameFromUrl(url));
        ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
