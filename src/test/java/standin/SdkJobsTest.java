package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {
    private static final String BRIDGE = "jp.obtarel.sakasho.core.PlatformBridge.";
    private CallDriver driver;

    @Before
    public void launch() throws Exception {
        NativeLog.clear();
        driver = new CallDriver(Start.launch().get());
    }

    @After
    public void resetSettings() {
        System.clearProperty("sakasho.standin.dependsOnMobage");
    }

    private void login() throws Exception {
        driver.run(BRIDGE + "sakashoLoginSetMobagePlatformListener(1, \"{}\")");
        driver.run(BRIDGE + "sakashoLoginMakeSureLogin(2, \"{}\")");
        assertNotNull(NativeLog.await("sendToPlatform(2, \"{\"player_id\":"));
    }

    private static String lastRequest() {
        List<String> requests = GameServer.get().requests();
        return requests.get(requests.size() - 1);
    }

    @Test
    public void mobageLoginMakesASession() throws Exception {
        login();
        assertTrue(GameServer.get().requests().contains("GET /v1/session/temporary_credential"));
        assertEquals(32, Natives.sessionId.length());
    }

    @Test
    public void playerDataIsSavedWithPutOrPatchAndTheCdrfToken() throws Exception {
        login();
        driver.run(BRIDGE + "sakashoPlayerDataSavePlayerData(3, \"{\\\"names\\\":[\\\"a\\\",\\\"b\\\"],"
                + "\\\"playerData\\\":\\\"{\\\\\\\"x\\\\\\\":1}\\\",\\\"replace\\\":true,\\\"inventoryIds\\\":[5],\\\"token\\\":\\\"t1\\\"}\")");
        String answer = NativeLog.await("sendToPlatform(3, ");
        assertTrue(answer, answer.contains("\"method\":\"PUT\"") && answer.contains("\"cdrf_token\":\"t1\""));
        assertTrue(lastRequest(), lastRequest().startsWith("PUT /v1/player/a,b/inventories/5 "));
        driver.run(BRIDGE + "sakashoPlayerDataSavePlayerData(4, \"{\\\"names\\\":[\\\"a\\\"],"
                + "\\\"playerData\\\":\\\"{}\\\",\\\"replace\\\":false}\")");
        assertTrue(NativeLog.await("sendToPlatform(4, ").contains("\"method\":\"PATCH\""));
    }

    @Test
    public void aLostSessionIsMadeAgainOnceAndTheCallResent() throws Exception {
        login();
        GameServer.get().dropSessions();
        driver.run(BRIDGE + "sakashoMasterGetMasters(5, \"{\\\"names\\\":[\\\"items\\\"]}\")");
        assertTrue(NativeLog.await("sendToPlatform(5, ").contains("\"path\":\"\\/v2\\/master\\/items\""));
    }

    @Test
    public void badJsonAndServerErrorsReachTheNativeSide() throws Exception {
        driver.run(BRIDGE + "sakashoMasterGetMasters(6, \"not json\")");
        assertEquals("[native] sendToPlatform(6, 600, \"{\"error_code\":\"INTERNAL_CLIENT_ERROR\","
                + "\"error_detail\":{\"message\":\"System error: Invalid JSON\"}}\")", NativeLog.find("sendToPlatform(6, "));
        login();
        GameServer.get().answerOnce("GET /v2/master/x", 404, "{\"error_code\":\"MASTER_NOT_FOUND\"}");
        driver.run(BRIDGE + "sakashoMasterGetMasters(7, \"{\\\"names\\\":[\\\"x\\\"]}\")");
        assertEquals("[native] sendToPlatform(7, 404, \"{\"error_code\":\"MASTER_NOT_FOUND\"}\")",
                NativeLog.await("sendToPlatform(7, "));
    }

    @Test
    public void playerTokenMakesASessionWithoutMobage() throws Exception {
        System.setProperty("sakasho.standin.dependsOnMobage", "false");
        driver.run(BRIDGE + "sakashoUserTokenGetPlayerStatus(10, \"{}\")");
        assertNotNull(NativeLog.await("sendToPlatform(10, \"{\"is_created\":0"));
        driver.run(BRIDGE + "sakashoUserTokenCreatePlayer(11, \"{}\")");
        assertNotNull(NativeLog.await("sendToPlatform(11, \"{\"player_id\":"));
        driver.run(BRIDGE + "sakashoUserTokenGetPlayerStatus(12, \"{}\")");
        assertTrue(NativeLog.await("sendToPlatform(12, ").endsWith("\"is_created\":1}\")"));
    }
}
