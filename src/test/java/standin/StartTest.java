/*
 * Launches the game once under Robolectric and checks in the native log that the two app ids were
 * passed and that the SDK's initialize call reported true.
 */
package standin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startPassesTheAppIdsAndInitialisesTheSdk() throws Exception {
        NativeLog.clear();
        Start.launch();
        assertEquals("[native] passAppIDs(\"1001\", \"2002\")", NativeLog.find("passAppIDs"));
        assertEquals("[native] sakashoSystemInitialize result(true)", NativeLog.find("sakashoSystemInitialize result"));
    }
}
