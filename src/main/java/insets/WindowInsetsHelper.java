package insets;

import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

// API 30+: hides the system bars; they come back for a while on a swipe
public final class WindowInsetsHelper {

    private WindowInsetsHelper() {
    }

    public static void applyFullscreen(Window window) {
        // The decor is made first: before setContentView the window has none
        WindowInsetsController controller = window.getDecorView().getWindowInsetsController();
        // The controller can be null. The bars then stay as they are.
        if (controller != null) {
            controller.hide(WindowInsets.Type.systemBars());
            applyBarsBehavior(controller);
        }
    }

    /**
     * Bars brought back by a swipe hide again by themselves.
     */
    public static void applyBarsBehavior(WindowInsetsController controller) {
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
