/*
 * Confirms that the running application plants only DebugTree instances and that an error passed
 * to ErrorLogger reaches the platform log.
 */
package app.rummy.apk;

import app.rummy.apk.app.ReferralApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import logging.DebugTree;
import logging.ErrorLogger;
import logging.Tree;
import logging.TreeRegistry;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest {

    @Test
    public void startedAppPlantsADebugTreeThatErrorsReach() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ReferralApp);
        // An empty array would let the loop below pass without checking anything.
        assertTrue(TreeRegistry.treeArray.length > 0);
        for (Tree tree : TreeRegistry.treeArray) {
            assertTrue(tree instanceof DebugTree);
        }
        Exception error = new IllegalStateException("broken");
        ErrorLogger.INSTANCE.log(error);
        // The identity comparison proves that the same throwable object was logged.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.throwable == error));
    }
}
