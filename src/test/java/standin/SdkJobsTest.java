package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.EnumSet;
import java.util.List;

import jp.obtarel.sakasho.api.SakashoFacebook;
import jp.obtarel.sakasho.api.SakashoLogin;
import jp.obtarel.sakasho.api.SakashoPassphrase;
import jp.obtarel.sakasho.api.SakashoPlayerCriteria;
import jp.obtarel.sakasho.api.SakashoPlayerData;
import jp.obtarel.sakasho.api.SakashoSystem;
import jp.obtarel.sakasho.api.SakashoUserToken;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest extends SdkTest {
    @Test
    public void playerDataIsSavedWithPutOrPatchAndTheCdrfToken() throws Exception {
        login();
        // The escaped argument decodes to names a and b, playerData {"x":1}, replace true,
        // inventory 5 and token t1. It is sent as a PUT to /v1/player/a,b/inventories/5 carrying
        // cdrf_token t1.
        driver.run(BRIDGE + "sakashoPlayerDataSavePlayerData(3, \"{\\\"names\\\":[\\\"a\\\",\\\"b\\\"],"
                + "\\\"playerData\\\":\\\"{\\\\\\\"x\\\\\\\":1}\\\",\\\"replace\\\":true,\\\"inventoryIds\\\":[5],\\\"token\\\":\\\"t1\\\"}\")");
        String answer = NativeLog.await("sendToPlatform(3, ");
        assertTrue(answer, answer.contains("\"method\":\"PUT\"") && answer.contains("\"cdrf_token\":\"t1\""));
        assertTrue(lastRequest(), lastRequest().startsWith("PUT /v1/player/a,b/inventories/5 "));
        // With replace false the same call becomes a PATCH.
        driver.run(BRIDGE + "sakashoPlayerDataSavePlayerData(4, \"{\\\"names\\\":[\\\"a\\\"],"
                + "\\\"playerData\\\":\\\"{}\\\",\\\"replace\\\":false}\")");
        assertTrue(NativeLog.await("sendToPlatform(4, ").contains("\"method\":\"PATCH\""));
    }

    @Test
    public void aLostSessionIsMadeAgainOnceAndTheCallResent() throws Exception {
        login();
        // The server forgets all sessions. The call still answers with the master path, so a new
        // session was made and the call sent again.
        GameServer.get().dropSessions();
        driver.run(BRIDGE + "sakashoMasterGetMasters(5, \"{\\\"names\\\":[\\\"items\\\"]}\")");
        assertTrue(NativeLog.await("sendToPlatform(5, ").contains("\"path\":\"\\/v2\\/master\\/items\""));
    }

    @Test
    public void badJsonAndServerErrorsReachTheNativeSide() throws Exception {
        // Before any login, an argument that is not JSON is answered with 600
        // INTERNAL_CLIENT_ERROR, and no request is needed.
        driver.run(BRIDGE + "sakashoMasterGetMasters(6, \"not json\")");
        assertEquals("[native] sendToPlatform(6, 600, \"{\"error_code\":\"INTERNAL_CLIENT_ERROR\","
                + "\"error_detail\":{\"message\":\"System error: Invalid JSON\"}}\")", NativeLog.find("sendToPlatform(6, "));
        login();
        // The server's 404 and its error code pass through to native unchanged.
        GameServer.get().answerOnce("GET /v2/master/x", 404, "{\"error_code\":\"MASTER_NOT_FOUND\"}");
        driver.run(BRIDGE + "sakashoMasterGetMasters(7, \"{\\\"names\\\":[\\\"x\\\"]}\")");
        assertEquals("[native] sendToPlatform(7, 404, \"{\"error_code\":\"MASTER_NOT_FOUND\"}\")",
                NativeLog.await("sendToPlatform(7, "));
    }

    @Test
    public void playerTokenMakesASessionWithoutMobage() throws Exception {
        System.setProperty("sakasho.standin.dependsOnMobage", "false");
        driver.run(BRIDGE + "sakashoUserTokenGetPlayerStatus(10, \"{}\")");
        // Status is_created goes from 0 to 1 once createPlayer has answered.
        assertNotNull(NativeLog.await("sendToPlatform(10, \"{\"is_created\":0"));
        driver.run(BRIDGE + "sakashoUserTokenCreatePlayer(11, \"{}\")");
        assertNotNull(NativeLog.await("sendToPlatform(11, \"{\"player_id\":"));
        driver.run(BRIDGE + "sakashoUserTokenGetPlayerStatus(12, \"{}\")");
        assertTrue(NativeLog.await("sendToPlatform(12, ").endsWith("\"is_created\":1}\")"));
        GameServer.get().dropSessions();
        assertTrue(bridge("sakashoMasterGetMasters", 13, "{'names':['items']}").contains("\"path\":\"\\/v2\\/master\\/items\""));
        List<String> requests = GameServer.get().requests();
        // The last request is the resent master call, and the one before it is the session post.
        // split strips the body so that only method and path are compared.
        assertEquals("POST /v1/token/session", requests.get(requests.size() - 2).split(" \\{")[0]);
    }

    @Test
    public void mobageLoginCallsThroughTheBridge() throws Exception {
        login();
        assertEquals(1, count("GET /v1/session/temporary_credential"));
        assertTrue(bridge("sakashoLoginCreateSession", 20, "{}").contains("\"player_id\":1"));
        driver.run(BRIDGE + "sakashoLoginSetLoginHandlers(21, \"{}\")");
        com.mobage.android.Mobage.checkLoginStatus();
        assertTrue(NativeLog.await("sendToPlatform(21, ").contains("\"player_id\":1"));
        assertEquals("[native] sendToPlatform(22, \"{}\")", bridge("sakashoLoginInvalidateSession", 22, "{}"));
        // Invalidating the session clears the id held by ApiRequest.
        assertEquals(null, unnamed.ApiRequest.getSessionId());
        assertEquals("[native] sendToPlatform(23, \"{}\")", bridge("sakashoLoginTryToLogout", 23, "{}"));
        driver.run(BRIDGE + "sakashoSystemFinish()");
    }

    @Test
    public void mobageLoginThroughTheApiWithCancelAndLogout() throws Exception {
        SakashoLogin.setMobagePlatformListener();
        SakashoLogin.tryToLogout(ok("logout"), () -> answers.add("logout cancel"), fail("logout"));
        assertEquals("logout {}", answer("logout"));
        // While this property is set the login ends in the cancel callback. Once it is cleared,
        // the same call succeeds with player 1.
        System.setProperty("mobage.standin.cancelLogin", "true");
        SakashoLogin.makeSureLogin(ok("login"), () -> answers.add("login cancel"), fail("login"));
        assertEquals("login cancel", answer("login"));
        System.clearProperty("mobage.standin.cancelLogin");
        SakashoLogin.makeSureLogin(ok("again"), () -> answers.add("again cancel"), fail("again"));
        assertTrue(answer("again").startsWith("again {\"player_id\":1"));
        SakashoLogin.setLoginHandlers(ok("handlers"), () -> answers.add("handlers cancel"), fail("handlers"));
        com.mobage.android.Mobage.checkLoginStatus();
        assertTrue(answer("handlers").startsWith("handlers {\"player_id\":1"));
    }

    @Test
    public void apiSystemInitialisesAndLoadsSettingsAfterAPlayerSession() throws Exception {
        System.setProperty("sakasho.standin.dependsOnMobage", "false");
        // Initialisation without the platform login uses server mode 0, app id "1001" and key
        // "key".
        assertTrue(SakashoSystem.initialize(Start.launch().get(), SakashoSystem.ServerMode.enumOf(0), "1001", "key"));
        SakashoSystem.pause();
        SakashoSystem.resume();
        SakashoUserToken.createPlayer(ok("create"), fail("create"));
        assertTrue(answer("create"), answer("create").startsWith("create {\"player_id\":"));
        // Settings load after the player session has answered, so the test waits for the public
        // key to appear. Only one settings fetch is made, and its key is the server's store key.
        CallDriver.settleUntil(() -> unnamed.PaymentManager.getPublicKey() != null);
        assertEquals(1, count("GET /v1/settings"));
        assertEquals(GameServer.get().storePublicKey(), unnamed.PaymentManager.getPublicKey());
        SakashoSystem.finish();
    }

    @Test
    public void playerTokenStatusesAndDebugOnlyCalls() throws Exception {
        relaunchWithoutMobage();
        // With token "abc" and no debug build, the status is is_created 0.
        driver.run(BRIDGE + "sakashoUserTokenSetUserToken(30, \"{\\\"userToken\\\":\\\"abc\\\"}\")");
        assertTrue(bridge("sakashoUserTokenGetPlayerStatus", 31, "{}").contains("\"is_created\":0"));
        System.setProperty("sakasho.standin.debugBuild", "true");
        // In a debug build the token "rejected" is kept as given, and the status becomes
        // is_created 2.
        driver.run(BRIDGE + "sakashoUserTokenSetUserToken(32, \"{\\\"userToken\\\":\\\"rejected\\\"}\")");
        assertEquals("[native] sendToPlatform(33, \"{\"user_token\":\"rejected\"}\")", bridge("sakashoUserTokenGetUserToken", 33, "{}"));
        assertEquals("[native] sendToPlatform(34, \"{\"is_created\":2}\")", bridge("sakashoUserTokenGetPlayerStatus", 34, "{}"));
        driver.run(BRIDGE + "sakashoUserTokenSetDeviceName(35, \"{\\\"deviceName\\\":\\\"dev-1\\\"}\")");
        assertEquals("[native] sendToPlatform(36, \"{\"device_name\":\"dev-1\"}\")", bridge("sakashoUserTokenGetDeviceName", 36, "{}"));
        // Clearing the device login data drops the token, so getUserToken then answers {}.
        driver.run(BRIDGE + "sakashoUserTokenClearDeviceLoginData(37, \"{}\")");
        SakashoUserToken.getUserToken(ok("token"), fail("token"));
        assertEquals("token {}", answer("token"));
    }

    @Test
    public void passphraseMakesAPlayerOnAnotherDevice() throws Exception {
        relaunchWithoutMobage();
        // The regex keeps "player_id":N plus the next non-digit character. For
        // ...,"player_id":12,"... it yields "player_id":12, so that player 1 cannot match player
        // 12.
        String player = bridge("sakashoUserTokenCreatePlayer", 40, "{}").replaceAll(".*(\"player_id\":\\d+\\D).*", "$1");
        // The passphrase is read from the native line by stripping its sendToPlatform(41, " prefix
        // and its closing ") and then parsing the JSON.
        String passphrase = new JSONObject(bridge("sakashoPassphraseGetPassphrase", 41, "{}")
                .replaceAll("^\\[native\\] sendToPlatform\\(41, \"|\"\\)$", "")).getString("passphrase");
        SakashoPassphrase.getPassphrase(ok("passphrase"), fail("passphrase"));
        assertTrue(answer("passphrase").startsWith("passphrase {\"passphrase\":"));
        // A player made from the passphrase is the same player, and the passphrase is sent in a
        // PUT to /v1/token/passphrase.
        assertTrue(bridge("sakashoUserTokenCreatePlayerFromPassphrase", 42, "{'passphrase':'" + passphrase + "'}")
                .contains(player));
        assertTrue(lastRequest(), GameServer.get().requests().stream().anyMatch(r -> r.startsWith("PUT /v1/token/passphrase ")
                && r.contains("\"passphrase\":\"" + passphrase + "\"")));
        SakashoUserToken.createPlayerFromPassphrase(passphrase, ok("again"), fail("again"));
        assertTrue(answer("again").startsWith("again {" + player));
        // An unknown passphrase is answered with 404 PASSPHRASE_NOT_FOUND.
        assertEquals("[native] sendToPlatform(43, 404, \"{\"error_code\":\"PASSPHRASE_NOT_FOUND\"}\")",
                bridge("sakashoUserTokenCreatePlayerFromPassphrase", 43, "{'passphrase':'wrong-phrase'}"));
    }

    @Test
    public void playerDataIsLoadedSearchedAndFetchedByIds() throws Exception {
        login();
        bridge("sakashoPlayerDataLoadPlayerData", 50, "{'names':['a','b'],'withToken':true}");
        // withToken true is sent as with_token=1.
        assertEquals("GET /v1/player/a,b?with_token=1", lastRequest());
        SakashoPlayerData.loadPlayerData(new String[] {"base"}, ok("load"), fail("load"));
        assertTrue(answer("load").contains("\"path\":\"\\/v1\\/player\\/base\""));
        bridge("sakashoPlayerDataSearchForPlayer", 51, "{'key':'lv','equalTo':'a b','onlyFriends':true,'names':['base'],'order':9,'page':1,'ipp':5}");
        // equalTo "a b" goes out as query=a%20b and onlyFriends as friend_only=1. order 9 becomes
        // order_by_key=1 and order_by_updated_at=2.
        assertEquals("GET /v2/player_search?page=1&ipp=5&query=a%20b&friend_only=1&key=lv&namespaces=base&order_by_key=1&order_by_updated_at=2",
                lastRequest());
        // A from-to search sends from and to, and KEY_DESC alone becomes order_by_key=2.
        SakashoPlayerData.searchForPlayerFromTo("lv", 1, 9, null, EnumSet.of(SakashoPlayerData.SearchOrder.KEY_DESC), 2, 10,
                ok("range"), fail("range"));
        answer("range");
        assertEquals("GET /v2/player_search?page=2&ipp=10&from=1&to=9&key=lv&order_by_key=2", lastRequest());
        SakashoPlayerData.searchForPlayerStartsWith("name", "ab", null, null, 1, 10, ok("prefix"), fail("prefix"));
        answer("prefix");
        assertEquals("GET /v2/player_search?page=1&ipp=10&starts_with=ab&key=name", lastRequest());
        SakashoPlayerData.searchForPlayer(SakashoPlayerCriteria.newCriteriaEqualTo("lv", 7).setOnlyFriends(false),
                null, null, 1, 10, ok("equal"), fail("equal"));
        answer("equal");
        assertEquals("GET /v2/player_search?page=1&ipp=10&query=7&key=lv", lastRequest());
        // The two refused calls below must make no request, and the request count before and after
        // shows this.
        int before = GameServer.get().requests().size();
        SakashoPlayerData.searchForPlayer(null, null, null, 1, 10, ok("none"), fail("none"));
        assertTrue(answer("none"), answer("none").contains("ILLEGAL_ARGUMENT"));
        // An empty names list is refused with ILLEGAL_ARGUMENT, like the search with no criteria.
        assertTrue(bridge("sakashoPlayerDataLoadPlayerData", 52, "{'names':[],'withToken':false}").contains("ILLEGAL_ARGUMENT"));
        assertEquals(before, GameServer.get().requests().size());
        bridge("sakashoPlayerDataGetPlayerData", 53, "{'ids':[1,2],'names':['base']}");
        assertEquals("GET /v1/player/1,2/base", lastRequest());
    }

    @Test
    public void facebookLinkageIsMadeReadAndDropped() throws Exception {
        login();
        assertTrue(bridge("sakashoFacebookLinkWithFacebook", 60, "{'accessToken':'fb-token'}")
                .contains("\"method\":\"POST\",\"path\":\"\\/v1\\/facebook_linkage\",\"query\":null,\"body\":{\"access_token\":\"fb-token\"}"));
        assertTrue(bridge("sakashoFacebookGetFacebookLinkageStatus", 61, "{}").contains("\"method\":\"GET\""));
        assertTrue(bridge("sakashoFacebookUnlinkFacebook", 62, "{}").contains("\"method\":\"DELETE\""));
        SakashoFacebook.getFacebookLinkageStatus(ok("status"), fail("status"));
        assertTrue(answer("status").contains("\"path\":\"\\/v1\\/facebook_linkage\""));
    }

    @Test
    public void cachedAnswersAreServedUntilTheyExpire() throws Exception {
        login();
        bridge("sakashoNgWordsGetNgWords", 70, "{}");
        // The second call is served from the cache, so the server sees only one ng_words fetch.
        assertEquals("[native] sendToPlatform(71, \"{\"ng_words\":[\"badword\"]}\")", bridge("sakashoNgWordsGetNgWords", 71, "{}"));
        assertEquals(1, count("GET /v1/ng_words"));
        bridge("sakashoLogSendLog", 72, "{'label':'error','jsonData':'{}'}");
        // Moving the clock on 61 seconds lets the cached log settings expire, so the next log call
        // fetches them again.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(61));
        bridge("sakashoLogSendLog", 73, "{'label':'error','jsonData':'{}'}");
        assertEquals(2, count("GET /v1/log/settings"));
    }

    @Test
    public void aSessionAnswerWithoutItsCookieIsOneError() throws Exception {
        relaunchWithoutMobage();
        System.setProperty("sakasho.standin.debugBuild", "true");
        driver.run(BRIDGE + "sakashoUserTokenSetUserToken(80, \"{\\\"userToken\\\":\\\"abc\\\"}\")");
        // The next session post answers 200 with only a body, so the SDK has no session to keep
        // from it.
        GameServer.get().answerOnce("POST /v1/token/session", 200, "{\"player_id\":5}");
        // The session is dropped first, so creating a player session must go through that one
        // canned answer.
        driver.run(BRIDGE + "sakashoLoginInvalidateSession(79, \"{}\")");
        bridge("sakashoUserTokenCreatePlayerSession", 81, "{}");
        // The failure must reach native once only, as INTERNAL_CLIENT_ERROR, and not be answered
        // twice.
        assertEquals(1, NativeLog.lines().stream().filter(l -> l.startsWith("[native] sendToPlatform(81, ")).count());
        assertTrue(NativeLog.find("sendToPlatform(81, "), NativeLog.find("sendToPlatform(81, ").contains("INTERNAL_CLIENT_ERROR"));
    }
}
