package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.obtarel.denarangers.DenaRangers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
    private ActivityController<DenaRangers> controller;
    private CallDriver driver;

    @Before
    public void launch() throws Exception {
        NativeLog.clear();
        controller = Start.launch();
        driver = new CallDriver(controller.get());
    }

    @Test
    public void appFactsComeFromTheManifest() throws Exception {
        assertEquals(1, driver.run("com.obtarel.denarangers.DenaRangers.getVersionCode()"));
        assertEquals("1.0.0", driver.run("com.obtarel.denarangers.DenaRangers.getReleaseVersion()"));
        assertEquals("1", driver.run("com.obtarel.denarangers.DenaRangers.getBuildVersion()"));
    }

    @Test
    public void backKeyGoesToNativeOnDownAndUp() {
        DenaRangers activity = controller.get();
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals("[[native] backKeyCallback(false), [native] backKeyCallback(true)]",
                NativeLog.lines().subList(NativeLog.lines().size() - 2, NativeLog.lines().size()).toString());
    }

    @Test
    public void dashboardOpensAndDismissesThroughTheObserver() throws Exception {
        driver.run("com.obtarel.denarangers.MobageMisc.OpenDashboard()");
        assertNotNull(NativeLog.find("callNativeMobageDashboardNotifyCallback(1)"));
        assertNotNull(NativeLog.find("callNativeMobageDashboardNotifyCallback(0)"));
    }

    @Test
    public void balanceIsUpdatedOrAnErrorReported() throws Exception {
        System.setProperty("mobage.standin.balance", "350");
        driver.run("com.obtarel.denarangers.Balance.UpdateBalance()");
        assertNotNull(NativeLog.find("callNativeUpdateBalanceCallback(true, 350, 0)"));
        assertEquals(350, driver.run("com.obtarel.denarangers.Balance.GetBalance()"));
        System.setProperty("mobage.standin.balance", "none");
        driver.run("com.obtarel.denarangers.Balance.UpdateBalance()");
        assertNotNull(NativeLog.find("callNativeUpdateBalanceCallback(false, -1, 500)"));
        System.clearProperty("mobage.standin.balance");
    }

    @Test
    public void userGradeIsFetched() throws Exception {
        driver.run("com.obtarel.denarangers.MobageUserGrade.UpdateMobageUserGrade()");
        assertEquals(2, driver.run("com.obtarel.denarangers.MobageUserGrade.GetMobageUserGrade()"));
    }

    @Test
    public void remoteNotificationIsSentAndShownInTheStatusBar() throws Exception {
        driver.run("com.obtarel.denarangers.MobageRemoteNotification.SetRemoteNotificationsEnabled(true)");
        driver.run("com.obtarel.denarangers.MobageRemoteNotification.Send(\"1000\", \"hello\")");
        driver.run("com.obtarel.denarangers.MobageRemoteNotification.GetRemoteNotificationsEnabled()");
        assertNotNull(NativeLog.find("callNativeSetRemoteNotificationsEnabledCallback(true)"));
        assertNotNull(NativeLog.find("callNativeSendRemoteNotificationCallback(true, 0)"));
        assertNotNull(NativeLog.find("callNativeGetRemoteNotificationsEnabledCallback(true, true)"));
        android.app.NotificationManager manager = controller.get().getSystemService(android.app.NotificationManager.class);
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void customEventAndDigest() throws Exception {
        driver.run("com.obtarel.denarangers.MobageCustomEvent.SendCustomEvent(\"tutorial\")");
        assertNotNull(NativeLog.find("callCustomEventCallback(true)"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d",
                driver.run("com.obtarel.denarangers.MessageDigestInterface.getSha1Hex(\"abc\")"));
    }

    @Test
    public void facebookLoginUsersAndInvite() throws Exception {
        driver.run("com.obtarel.FacebookCppLib.FBClientService.login()");
        assertNotNull(NativeLog.find("callNativeLoginCallback(true)"));
        assertEquals(true, driver.run("com.obtarel.FacebookCppLib.FBClientService.isLogin()"));
        driver.run("com.obtarel.FacebookCppLib.FBClientService.getLoginUserInfo()");
        assertTrue(NativeLog.await("callNativeGetLoginUserInfoCallback(0, {userName=\"Local User\"") != null);
        driver.run("com.obtarel.FacebookCppLib.FBClientService.getFriendListWithoutPicture(1, 1)");
        assertTrue(NativeLog.await("callNativeGetFriendListWithoutPictureCallback(0, [{userName=\"Friend Two\"")
                .contains("userId=\"102\", picture=null, url=null}])"));
        driver.run("com.obtarel.FacebookCppLib.FBClientService.openInviteRequestDialog(\"join\")");
        assertNotNull(NativeLog.find("callNativeInviteFriendCallback(0, "));
        driver.run("com.obtarel.FacebookCppLib.FBClientService.logout()");
        assertEquals(false, driver.run("com.obtarel.FacebookCppLib.FBClientService.isLogin()"));
    }

    @Test
    public void failedPictureDownloadReportsItsCode() throws Exception {
        driver.run("com.obtarel.FacebookCppLib.FBClientService.login()");
        String host = System.getProperty("facebook.standin.pictureHost");
        System.setProperty("facebook.standin.pictureHost", "http://127.0.0.1:1");
        try {
            driver.run("com.obtarel.FacebookCppLib.FBClientService.getFriendList()");
            assertNotNull(NativeLog.await("callNativeGetFriendListCallback(-3, "));
        } finally {
            System.setProperty("facebook.standin.pictureHost", host);
        }
    }

    @Test
    public void postToTwitterAnswersThroughTheActivityResult() throws Exception {
        driver.run("com.obtarel.postMessageSNSCppLib.PMSNSClientService.Post2Twitter(\"title\", \"#tag\")");
        DenaRangers activity = controller.get();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        activity.onActivityResult(1000, Activity.RESULT_OK, null);
        assertNotNull(NativeLog.find("callNativePost2TwitterCallback(true)"));
    }

    @Test
    public void webViewOpensAndCloses() throws Exception {
        driver.run("new org.cocos2dx.lib.WebViewController");
        assertEquals(true, driver.run("it.showWebView(\"http://127.0.0.1:1/page\", \"Title\")"));
        assertEquals(false, driver.run("it.showWebView(\"http://127.0.0.1:1/other\", \"Again\")"));
        driver.run("it.closeWebView()");
        assertNotNull(NativeLog.find("nativeCallCloseCallback()"));
    }
}
