package web;

import android.content.Context;
import android.webkit.JavascriptInterface;

import androidx.emoji2.text.r_2;

// "Android": the page keeps values in the app's preferences (click_id, is_fora and the like)
public final class AndroidInterface {

    public final r_2 prefs;

    public AndroidInterface(Context context) {
        this.prefs = new r_2(context, 21);
    }

    @JavascriptInterface
    public void saveData(String key, String value) {
        prefs.v(key, value);
    }

    @JavascriptInterface
    public String getData(String key) {
        return prefs.j(key);
    }
}
