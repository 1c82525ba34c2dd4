package app.rummy.support;

import android.net.Uri;

// The config tool: the saved values that the site's links are filled in with
public final class LinkConfig {

    public static AppSettings settings;
    public static String apiHost;
    public static String token;
    public static String appId;
    public static String subAppId;
    public static String version;
    public String uid;

    // scheme://host of a url, where its cookies are kept
    public static String originOf(String url) {
        Uri uri = Uri.parse(url);
        // Port, path and query are dropped. A url with no scheme or host yields "null" in those
        // places.
        return uri.getScheme() + "://" + uri.getHost();
    }

    public String fillPlaceholders(String url) {
        // uid and every static field must be set, because replace with a null replacement throws.
        return url.replace("{uid}", uid).replace("{app_id}", appId).replace("{sub_app_id}", subAppId)
                .replace("{version}", version).replace("{token}", token);
    }

    // Adds the uid unless the url already names one
    public String withUid(String url) {
        Uri uri = Uri.parse(url);
        // An empty uid, or a url that already names uid or apk_uid, leaves the url unchanged.
        if (uid.isEmpty() || uri.getQueryParameter("uid") != null || uri.getQueryParameter("apk_uid") != null) {
            return url;
        }
        return uri.buildUpon().appendQueryParameter("uid", uid).build().toString();
    }
}
