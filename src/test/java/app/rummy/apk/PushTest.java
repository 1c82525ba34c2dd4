/*
 * Checks the push calls MainActivity makes to the API. Starting it posts register-token with the
 * uid, app id and Firebase token, subscribes four topics and sets cookie_flag. A push-click launch
 * intent is reported as a push-click post built from its extras. An error answer, or a connection
 * failure, subscribes nothing and leaves cookie_flag empty.
 */
package app.rummy.apk;

import android.content.Intent;
import android.os.Looper;

import app.rummy.apk.presentation.MainActivity;

import com.google.firebase.messaging.FirebaseMessaging;

import java.net.ConnectException;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stub.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends ApiTestBase {

    /**
     * Subscriptions the app makes land in this set; noTopics empties it before each test, so the
     * size and equality checks see only the current test.
     */
    private final Set<String> topics = FirebaseMessaging.getInstance().topics;

    @Before
    public void noTopics() {
        topics.clear();
    }

    private JSONObject posted() {
        // Returns null while nothing is posted, so runUntil keeps driving the main looper until
        // the first POST body arrives, or throws after 10 s. Only the first body is returned.
        return AppHost.runUntil(() -> server.posted.isEmpty() ? null : server.posted.get(0), 10_000);
    }

    @Test
    public void mainScreenRegistersTheTokenAndSubscribesToTheClientsTopics() throws Exception {
        returningUser();
        start(MainActivity.class, new Intent().putExtra("url", "http://site.test/"));
        JSONObject body = posted();
        assertEquals("register-token", body.getString("path"));
        assertEquals("u1", body.getString("uid"));
        assertEquals("1", body.getString("app_id"));
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), body.getString("token"));
        // Subscriptions can land after the post, so this waits for all four before comparing the
        // set.
        AppHost.runUntil(() -> topics.size() == 4, 10_000);
        assertEquals(Set.of("click_id", "registration", "deposit", "withdraw"), topics);
        // The ok answer also sets cookie_flag to "1"; the failure test expects it to stay "".
        assertEquals("1", prefs.get("cookie_flag"));
    }

    @Test
    public void pushClickIntentReachesTheApiThroughMainActivity() throws Exception {
        returningUser();
        start(MainActivity.class, new Intent().putExtra("url", "http://site.test/").putExtra("push_notification_click", true)
                .putExtra("push_id", "p2").putExtra("push_notification_id", "n2"));
        // The whole string is compared, so key order matters: the app's fields as inserted, then
        // path, which the stub server adds to every posted body.
        assertEquals("{\"uid\":\"u1\",\"push_id\":\"p2\",\"notification_id\":\"n2\",\"status\":3,\"path\":\"push-click\"}",
                posted().toString());
    }

    @Test
    public void failingOrNotOkAnswersChangeNothing() throws Exception {
        returningUser();
        // The status is error even though the response carries a click_id, so nothing from it may
        // be applied.
        answer("register-token", "{status: 'error', response: {player: {}, client: {click_id: 'c'}}}");
        start(MainActivity.class, new Intent().putExtra("url", "http://site.test/"));
        posted();
        // After the first post, background work gets 300 ms and the looper is drained, so any
        // reaction to the error answer has run before the second start.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        prefs.put("api_current_host", "http://127.0.0.1:1");
        start(MainActivity.class, new Intent().putExtra("url", "http://site.test/"));
        AppHost.runUntil(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.throwable instanceof ConnectException), 10_000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(topics.isEmpty());
        assertEquals("", prefs.get("cookie_flag"));
    }
}
