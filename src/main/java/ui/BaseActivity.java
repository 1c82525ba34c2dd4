/*
 * Routes activity results and back presses through per-activity objects. A ResultRegistry maps
 * request codes to callbacks and hands out ResultLaunchers; onActivityResult looks the code up and
 * falls back to the platform when none matches. The BackDispatcher holds at most one Runnable,
 * which replaces the default back behaviour while set.
 */
package ui;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

// The base of MainActivity: a registry of activity results and a back dispatcher
public class BaseActivity extends Activity {

    public final AtomicInteger nextLocalRequestCode = new AtomicInteger();
    public final ResultRegistry resultRegistry = new ResultRegistry();
    private final BackDispatcher backDispatcher = new BackDispatcher();

    public BackDispatcher getBackDispatcher() {
        return backDispatcher;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultCallback callback = resultRegistry.callbacks.get(requestCode);
        if (callback != null) {
            callback.onActivityResult(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (backDispatcher.callback != null) {
            backDispatcher.callback.run();
        } else {
            super.onBackPressed();
        }
    }

    public interface ResultCallback {
        void onActivityResult(int resultCode, Intent data);
    }

    public static final class ResultRegistry {

        /**
         * Entries are never removed, so a code keeps its callback for the activity's lifetime.
         */
        final Map<Integer, ResultCallback> callbacks = new HashMap<>();

        // The same key gets the same request code, above the codes that activities pick by hand
        public <I> ResultLauncher<I> register(String key, Activity owner, StartForResultContract contract, ResultCallback callback) {
            // The result lies in 0x10000..0x1FFFF; e.g. key "a" hashes to 97, giving 0x10061
            // (65633). Keys whose hashes share the low 16 bits get one code, and the later put
            // replaces the earlier callback.
            int requestCode = 0x10000 | (key.hashCode() & 0xffff);
            callbacks.put(requestCode, callback);
            return new ResultLauncher<>(owner, contract, requestCode);
        }
    }

    public static final class BackDispatcher {

        Runnable callback;

        public void setCallback(Runnable callback) {
            this.callback = callback;
        }
    }
}
