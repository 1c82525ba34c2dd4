/*
 * Strips one query parameter from a link, and opens links with other apps.
 */
package links;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import logging.ErrorLogger;

public final class LinkOpener {

    private LinkOpener() {
    }

    // The link without the given query parameter
    public static Uri extractUri(Uri uri, String parameter) {
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (!name.equals(parameter)) {
                for (String value : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        return builder.build();
    }

    // Opens the link outside the app
    public static void openUri(Activity activity, Uri uri) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            // When no app can view the link, the failure is logged, not thrown.
            ErrorLogger.INSTANCE.log(e);
        }
    }
}
