package web;

import android.content.Context;
import android.webkit.JavascriptInterface;

import app.rummy.support.AppSettings;

// "Android": the page keeps values in the app's preferences (click_id, is_fora and the like)
public final class AndroidInterface {

    public final AppSettings prefs;

    public AndroidInterface(Context context) {
        // Opened the same way as the tests' prefs, so what the page saves is read back there.
        this.prefs = new AppSettings(context, 21);
    }

    /**
     * The page calls this from a background thread, not the main thread.
     */
    @JavascriptInterface
    public void saveData(String key, String value) {
        prefs.put(key, value);
    }

    @JavascriptInterface
    public String getData(String key) {
        return prefs.get(key);
    }
}
