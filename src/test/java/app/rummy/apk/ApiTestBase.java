/*
 * Base for Robolectric tests that need the app's API: before each test it starts a stub server
 * loaded from a JSON file on the port of the preloader_host resource, and stops it afterwards.
 * Subclasses seed preferences, replace single endpoint answers, start activities and wait for the
 * next one launched.
 */
package app.rummy.apk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import app.rummy.support.AppSettings;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.ApiServer;
import stub.AppHost;

import static org.robolectric.Shadows.shadowOf;

// The API stand-in answers at the port that the app's settings name, from stubs/api.json unless a test says otherwise
public abstract class ApiTestBase {

    protected Application app;
    protected AppSettings prefs;
    protected ApiServer server;

    @Before
    public void startApi() {
        app = RuntimeEnvironment.getApplication();
        prefs = new AppSettings(app, 21);
        // Uri.getPort gives -1 when the resource URL names no port.
        server = ApiServer.fromFile(Uri.parse(app.getString(R.string.preloader_host)).getPort(), new File("stubs/api.json"));
        server.start();
    }

    @After
    public void stopApi() {
        server.stop();
    }

    protected void answer(String endpoint, String json) throws JSONException {
        server.api.put(endpoint, new JSONObject(json));
    }

    // What the splash leaves for a returning user
    protected void returningUser() {
        prefs.put("uid", "u1");
        prefs.put("app_id", "1");
        prefs.put("version", "1.0");
        // Pointing the stored API host at the stub keeps later requests local.
        prefs.put("api_current_host", server.host());
    }

    protected <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    protected Intent nextActivity() {
        // Polls the shadow application's launch queue through AppHost.runUntil, with a limit of
        // 20_000.
        return AppHost.runUntil(() -> shadowOf(app).getNextStartedActivity(), 20_000);
    }
}
