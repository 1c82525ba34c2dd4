package logging;

import android.util.Log;

// Writes what it is given to the platform log
public class DebugTree extends Tree {

    @Override
    public void log(Throwable t, Object... args) {
        // The throwable's text is the message; args are not written.
        Log.e("ReferralApp", String.valueOf(t), t);
    }
}
