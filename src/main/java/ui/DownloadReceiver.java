/*
 * Reacts to the download manager's completion broadcast: it looks the download up by id, stops
 * unless the row exists and succeeded, picks a MIME type from the local file's extension, and asks
 * another app to view the file through the download manager's content URI.
 */
package ui;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import logging.ErrorLogger;

// Kind 1: a finished download is opened with its type
public final class DownloadReceiver extends BroadcastReceiver {

    public final Activity activity;
    public final int kind;

    public DownloadReceiver(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id))) {
            if (!cursor.moveToFirst() || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    != DownloadManager.STATUS_SUCCESSFUL) {
                return;
            }
            Uri file = Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
            // An unknown extension gives a null type, and the intent then carries only the URI.
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(file.toString()));
            Intent view = new Intent(Intent.ACTION_VIEW);
            view.setDataAndType(manager.getUriForDownloadedFile(id), type);
            // The read grant lets the receiving app open the content URI without storage access of
            // its own.
            view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(view);
        } catch (ActivityNotFoundException e) {
            // When no app can view the type, the failure is logged, not thrown.
            ErrorLogger.INSTANCE.log(e);
        }
    }
}
