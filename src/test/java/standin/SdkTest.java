package standin;

import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.List;

import com.obtarel.denarangers.DenaRangers;

import jp.obtarel.sakasho.api.SakashoSystem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

import unnamed.PushRegistration;

/** What the SDK's tests share: the game launched, calls through PlatformBridge and the api classes. */
abstract class SdkTest {
    static final String BRIDGE = "jp.obtarel.sakasho.core.PlatformBridge.";
    CallDriver driver;
    ActivityController<DenaRangers> game;
    final List<String> answers = new ArrayList<String>();
    private int requestsBefore;

    @Before
    public void launch() throws Exception {
        NativeLog.clear();
        requestsBefore = GameServer.get().requests().size();
        game = Start.launch();
        driver = new CallDriver(game.get());
    }

    @After
    public void resetSettings() {
        System.clearProperty("sakasho.standin.dependsOnMobage");
        System.clearProperty("sakasho.standin.debugBuild");
        System.clearProperty("mobage.standin.cancelLogin");
    }

    /** Calls a PlatformBridge entry point with a JSON parameter (single quotes stand for double). */
    String bridge(String method, int id, String json) throws Exception {
        call(method, id, json);
        return NativeLog.await("sendToPlatform(" + id + ", ");
    }

    /** The same call, without waiting for its answer. */
    void call(String method, int id, String json) throws Exception {
        driver.run(BRIDGE + method + "(" + id + ", " + JSONObject.quote(json.replace('\'', '"')) + ")");
    }

    /** Launches the game again with the SDK made without Mobage. */
    void relaunchWithoutMobage() throws Exception {
        System.setProperty("sakasho.standin.dependsOnMobage", "false");
        game = Start.launch();
        driver = new CallDriver(game.get());
    }

    SakashoSystem.OnSuccess ok(String tag) {
        return result -> answers.add(tag + " " + result);
    }

    SakashoSystem.OnError fail(String tag) {
        return error -> answers.add(tag + " error " + error.getResponseCode() + " " + error.getErrorCode());
    }

    /** The answer given to the api callbacks tagged so, waiting for it at most 20 seconds. */
    String answer(String tag) throws Exception {
        CallDriver.settleUntil(() -> given(tag) != null);
        return given(tag);
    }

    private String given(String tag) {
        for (String answer : answers) {
            if (answer.startsWith(tag + " ")) {
                return answer;
            }
        }
        return null;
    }

    /** A player made without Mobage, once the settings that its session loads have reached their listeners. */
    void storePlayer() throws Exception {
        relaunchWithoutMobage();
        bridge("sakashoUserTokenCreatePlayer", 1, "{}");
        CallDriver.settleUntil(() -> PushRegistration.getSenderId() != null);
        CallDriver.settle();
    }

    void login() throws Exception {
        driver.run(BRIDGE + "sakashoLoginSetMobagePlatformListener(1, \"{}\")");
        driver.run(BRIDGE + "sakashoLoginMakeSureLogin(2, \"{}\")");
        assertNotNull(NativeLog.await("sendToPlatform(2, \"{\"player_id\":"));
    }

    /** How many times the server stand-in has received this request in this test. */
    long count(String request) {
        return requests().stream().filter(r -> r.equals(request)).count();
    }

    /** The requests that the server stand-in has received in this test. */
    List<String> requests() {
        List<String> requests = GameServer.get().requests();
        return requests.subList(requestsBefore, requests.size());
    }

    static String lastRequest() {
        List<String> requests = GameServer.get().requests();
        return requests.get(requests.size() - 1);
    }
}
