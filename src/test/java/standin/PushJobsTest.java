/*
 * Tests push notifications: registration with the sender id that settings supply, the accept,
 * block and status calls, sending pushes, and delivery of received pushes. registeredPlayer makes
 * a player and returns the registration id that Gsf produces for the game package and sender id
 * "4242". The tests compare the server's recorded requests with that id. Received pushes are shown
 * as a toast while the game is resumed and as a notification while it is paused, until a listener
 * is set. With a listener set, each push goes to the listener's foreground or background callback
 * instead.
 */
package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import jp.obtarel.sakasho.api.SakashoPushNotification;
import jp.obtarel.sakasho.api.SakashoPushNotificationPayload;
import jp.obtarel.sakasho.app.SakashoPushNotificationReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.PushRegistration;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest extends SdkTest {
    /** A player made without Mobage: the settings give the sender id, and the SDK registers. */
    private String registeredPlayer() throws Exception {
        // Making the player loads settings, whose sender id lets the SDK register before Gsf is
        // asked for the matching id.
        storePlayer();
        return Gsf.registrationId(game.get().getPackageName(), "4242");
    }

    @Test
    public void registrationAcceptBlockAndStatus() throws Exception {
        String token = registeredPlayer();
        assertEquals(token, PushRegistration.getRegistrationId());
        bridge("sakashoPushNotificationAcceptPushNotifications", 2, "{}");
        assertEquals("POST /v1/push_notification/device_token {\"device_token\":\"" + token + "\"}", lastRequest());
        assertEquals("[native] sendToPlatform(3, \"{\"is_accepted\":1}\")", bridge("sakashoPushNotificationGetPushNotificationStatus", 3, "{}"));
        // The next DELETE fails with 500, so the bridge block reports the error. Accepting again
        // still gives is_accepted 1, and only the later successful block turns it to 0.
        GameServer.get().answerOnce("DELETE /v1/push_notification/device_token/" + token, 500, "{\"error_code\":\"INTERNAL_SERVER_ERROR\"}");
        assertTrue(bridge("sakashoPushNotificationBlockPushNotifications", 4, "{}").contains("INTERNAL_SERVER_ERROR"));
        bridge("sakashoPushNotificationAcceptPushNotifications", 5, "{}");
        assertEquals("[native] sendToPlatform(6, \"{\"is_accepted\":1}\")", bridge("sakashoPushNotificationGetPushNotificationStatus", 6, "{}"));
        SakashoPushNotification.blockPushNotifications(ok("block"), fail("block"));
        answer("block");
        assertEquals("DELETE /v1/push_notification/device_token/" + token, lastRequest());
        SakashoPushNotification.getPushNotificationStatus(ok("status"), fail("status"));
        assertEquals("status {\"is_accepted\":0}", answer("status"));
    }

    @Test
    public void pushesAreSentToPlayersFriendsAndAll() throws Exception {
        registeredPlayer();
        // extras arrives as a JSON string and is sent as a nested object. Recipients are joined as
        // "1,2" and the title goes out as message_title.
        bridge("sakashoPushNotificationSendPushNotification", 2, "{'recipientIds':[1,2],'message':'hi','timeToLive':60,"
                + "'androidMessageTitle':'T','extras':'{\\'k\\':1}'}");
        assertEquals("POST /v1/push_notification {\"recipient_id\":\"1,2\",\"message\":\"hi\",\"time_to_live\":60,"
                + "\"extras\":{\"k\":1},\"message_title\":\"T\"}", lastRequest());
        // extras that parses as a JSON array is refused with ILLEGAL_ARGUMENT.
        assertTrue(bridge("sakashoPushNotificationSendPushNotification", 3, "{'recipientIds':[1],'message':'hi','extras':'[1]'}")
                .contains("ILLEGAL_ARGUMENT"));
        // A list of 1001 recipients is refused with REQUEST_PARAMETER_NOT_ALLOWED.
        SakashoPushNotification.sendPushNotification(new int[1001], new SakashoPushNotificationPayload("hi"), ok("many"), fail("many"));
        assertTrue(answer("many"), answer("many").contains("REQUEST_PARAMETER_NOT_ALLOWED"));
        SakashoPushNotification.sendPushNotificationToFriends(new SakashoPushNotificationPayload("hi friends"), ok("friends"), fail("friends"));
        answer("friends");
        // Friends and all users are sent as the recipient ids "@friends" and "@all".
        assertEquals("POST /v1/push_notification {\"recipient_id\":\"@friends\",\"message\":\"hi friends\"}", lastRequest());
        bridge("sakashoPushNotificationSendPushNotificationToAllUsers", 4, "{'message':'hi all'}");
        assertEquals("POST /v1/push_notification {\"recipient_id\":\"@all\",\"message\":\"hi all\"}", lastRequest());
    }

    @Test
    public void receivedPushesAreShownOrHandedToTheListener() throws Exception {
        registeredPlayer();
        // With no listener set, the receiver falls back to its own display: a toast while resumed
        // and a notification while paused.
        SakashoPushNotificationReceiver.setListener(null);
        driver.run(BRIDGE + "sakashoSystemResume()");
        Gsf.deliver("hello", "Title", "{\"k\":1}");
        CallDriver.settle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        driver.run(BRIDGE + "sakashoSystemPause()");
        Gsf.deliver("later", "Title", "{\"k\":2}");
        CallDriver.settle();
        NotificationManager manager = game.get().getSystemService(NotificationManager.class);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // Tapping is imitated by handing the notification's saved intent to the game activity. The
        // intent carries the message and extras as extras.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        game.newIntent(tap);
        assertEquals("later", game.get().getIntent().getStringExtra("message"));
        assertEquals("{\"k\":2}", game.get().getIntent().getStringExtra("extras"));

        StringBuilder heard = new StringBuilder();
        SakashoPushNotification.setListener(new SakashoPushNotification.PushNotificationListener() {
            public void onForegroundReceived(Context context, SakashoPushNotificationPayload payload) {
                heard.append("front ").append(payload.getMessage()).append(' ').append(payload.getAndroidMessageTitle())
                        .append(' ').append(payload.getExtras()).append(';');
            }

            public void onBackgroundReceived(Context context, SakashoPushNotificationPayload payload) {
                heard.append("back ").append(payload.getMessage()).append(';');
            }

            public void onNewIntent(SakashoPushNotificationPayload payload) {
                heard.append("tap ").append(payload.getMessage()).append(';');
            }
        });
        // The game is still paused from the earlier sakashoSystemPause, so this push goes to
        // onBackgroundReceived.
        Gsf.deliver("quiet", "Title", "{}");
        CallDriver.settle();
        driver.run(BRIDGE + "sakashoSystemResume()");
        Gsf.deliver("loud", "Title", "{\"k\":3}");
        CallDriver.settle();
        // An intent with the receiver's tap action is passed to onNewIntent with the listener's
        // payload. The string below checks all three callbacks and their order.
        SakashoPushNotification.onNewIntent(new Intent(SakashoPushNotificationReceiver.getTapEvent()).putExtra("message", "tapped"));
        assertEquals("back quiet;front loud Title {\"k\":3};tap tapped;", heard.toString());
    }
}
