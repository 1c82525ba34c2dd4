/*
 * Branches on kind. Kind 1 finishes the activity, and any other kind opens the downloaded APK with
 * the package-archive MIME type so that the system installer handles it. The new-task flag is
 * added to the intent.
 */
package app.splash;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.rummy.support.AppSettings;

import java.io.File;

// Kind 0: the update dialog's Yes: installs the downloaded APK. Kind 1: the technical-work dialog's button: closes the app.
public final class InstallPromptListener implements DialogInterface.OnClickListener {

    public final Activity activity;
    public final int kind;

    public InstallPromptListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 1) {
            activity.finish();
            return;
        }
        // Reads the same directory and saved name that CheckUpdateService wrote the download to.
        File apk = new File(activity.getExternalFilesDir(null), new AppSettings(activity, 21).get("file_name"));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
