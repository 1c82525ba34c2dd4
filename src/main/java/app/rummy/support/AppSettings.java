/*
 * Has two shapes, chosen by the constructor. One is backed by preferences and offers string get
 * and put. The other carries two rule lists and leaves prefs null. get and put need the context
 * constructor.
 */
package app.rummy.support;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import webfeatures.ProxyRule;

// Kind 21: the app's preferences. Kind 16: a web view proxy configuration (its proxy and bypass rules).
public final class AppSettings {

    public final int kind;
    public final SharedPreferences prefs;
    public final List<ProxyRule> proxyRules;
    public final List<ProxyRule> bypassRules;

    public AppSettings(Context context, int kind) {
        this.kind = kind;
        // Every instance opens the same "app_prefs" file, so values put through one instance are
        // seen by all.
        this.prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        this.proxyRules = null;
        this.bypassRules = null;
    }

    public AppSettings(int kind, List<ProxyRule> proxyRules, List<ProxyRule> bypassRules) {
        this.kind = kind;
        this.prefs = null;
        this.proxyRules = proxyRules;
        this.bypassRules = bypassRules;
    }

    public String get(String key) {
        // A key never saved reads as "", not null.
        return prefs.getString(key, "");
    }

    public void put(String key, String value) {
        // apply writes to disk in the background, and the new value can be read from memory at
        // once.
        prefs.edit().putString(key, value).apply();
    }
}
