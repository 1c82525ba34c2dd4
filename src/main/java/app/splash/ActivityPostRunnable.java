package app.splash;

import app.rummy.apk.presentation.MainActivity;

import java.util.UUID;

// Kinds 0 and 1 (onNewIntent, onCreate): a new install gets its uid, then the page loads
public final class ActivityPostRunnable implements Runnable {

    public final MainActivity activity;
    public final int kind;

    public ActivityPostRunnable(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Every run makes a new uid and replaces any saved one.
        String uid = UUID.randomUUID().toString();
        activity.prefs.put("uid", uid);
        activity.setUid(uid);
        activity.config.uid = uid;
        // Loading is posted to the main thread only after the uid is set in preferences, the
        // activity and the config.
        activity.getMainHandler().post(activity::startLoading);
    }
}
