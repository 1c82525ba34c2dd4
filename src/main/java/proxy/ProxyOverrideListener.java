package proxy;

import android.util.Log;

// Kind 2: reports that the web view's proxy override is applied
public final class ProxyOverrideListener implements Runnable {

    public final int kind;

    public ProxyOverrideListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        // Only logs. Run it once the override is in place.
        Log.i("ReferralApp", "Proxy override applied");
    }
}
