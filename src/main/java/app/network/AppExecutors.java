package app.network;

import android.os.Handler;
import android.os.Looper;

import app.rummy.support.TaskRunnable;

import java.util.concurrent.Executors;

import tasks.ReleasableRunnable;

// POSTs JSON to the API, one request at a time; the answer is handled on the main thread (TaskRunnable kinds 8 and 9)
public final class AppExecutors {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One runner for every instance, so all posts in the app go through the same queue.
     */
    private static final ReleasableRunnable serial = new ReleasableRunnable(Executors.newCachedThreadPool());

    // The activity that registers, or null
    public final Object listener;

    public AppExecutors(Object listener) {
        this.listener = listener;
    }

    public void post(String url, String json) {
        // Kind 8 carries the url and the body; this instance goes along so the answer can find its
        // listener.
        serial.execute(new TaskRunnable(8, this, new String[]{url, json}));
    }
}
