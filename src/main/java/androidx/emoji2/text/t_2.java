package androidx.emoji2.text;

import android.net.Uri;

// The config tool: the saved values that the site's links are filled in with
public final class t_2 {

    public static r_2 c;
    public static String d;
    public static String e;
    public static String f;
    public static String g;
    public static String h;
    public String b;

    // scheme://host of a url, where its cookies are kept
    public static String g(String url) {
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getHost();
    }

    public String k(String url) {
        return url.replace("{uid}", b).replace("{app_id}", f).replace("{sub_app_id}", g)
                .replace("{version}", h).replace("{token}", e);
    }

    // Adds the uid unless the url already names one
    public String c(String url) {
        Uri uri = Uri.parse(url);
        if (b.isEmpty() || uri.getQueryParameter("uid") != null || uri.getQueryParameter("apk_uid") != null) {
            return url;
        }
        return uri.buildUpon().appendQueryParameter("uid", b).build().toString();
    }
}
