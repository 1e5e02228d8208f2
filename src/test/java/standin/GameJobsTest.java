/*
 * Drives the game's Java entry points through CallDriver, which runs call expressions given as
 * text against the launched activity. The results are checked in the lines native callbacks write
 * to NativeLog, in Robolectric shadows, in captured System.out or in the server's request list.
 * Each test clears NativeLog and launches a fresh activity first. Tests that point system
 * properties at other hosts or values restore them afterwards, because other tests read the same
 * JVM-wide properties.
 */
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

/**
 * Robolectric runs the activity and its Android services on the JVM, and the shadows let tests
 * inspect notifications, broadcasts and WebView history.
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
    /**
     * Kept so tests can reach the activity and drive its lifecycle, as the login dialog test does.
     */
    private ActivityController<DenaRangers> controller;
    private CallDriver driver;

    @Before
    public void launch() throws Exception {
        // Clearing before launch means find and await only see lines written during this test.
        NativeLog.clear();
        controller = Start.launch();
        driver = new CallDriver(controller.get());
    }

    @Test
    public void appFactsComeFromTheManifest() throws Exception {
        // Version code, release version and build version are expected to come from the test app's
        // manifest.
        assertEquals(1, driver.run("com.obtarel.denarangers.DenaRangers.getVersionCode()"));
        assertEquals("1.0.0", driver.run("com.obtarel.denarangers.DenaRangers.getReleaseVersion()"));
        assertEquals("1", driver.run("com.obtarel.denarangers.DenaRangers.getBuildVersion()"));
        byte[] certificate = Start.signingCertificate();
        // BigInteger with signum 1 reads the certificate bytes as a positive number, and the width
        // of twice the byte count pads it back to two hex digits per byte. For example, bytes 00
        // and 1f give width 4 and the string 001f, where plain BigInteger formatting would give
        // 1f.
        assertEquals(String.format("%0" + (2 * certificate.length) + "x", new java.math.BigInteger(1, certificate)),
                driver.run("com.obtarel.denarangers.DenaRangers.getSignature()"));
    }

    @Test
    public void backKeyGoesToNativeOnDownAndUp() {
        DenaRangers activity = controller.get();
        // Both back key events must be consumed by the activity.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        // A volume key must not add a back key callback, so the last two log lines are still the
        // back key's.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // The callback gets false for the key going down and true for it coming up.
        assertEquals("[[native] backKeyCallback(false), [native] backKeyCallback(true)]",
                NativeLog.lines().subList(NativeLog.lines().size() - 2, NativeLog.lines().size()).toString());
    }

    @Test
    public void dashboardOpensAndDismissesThroughTheObserver() throws Exception {
        driver.run("com.obtarel.denarangers.MobageMisc.OpenDashboard()");
        // Opening the dashboard must report code 1, and its dismissal code 0.
        assertNotNull(NativeLog.find("callNativeMobageDashboardNotifyCallback(1)"));
        assertNotNull(NativeLog.find("callNativeMobageDashboardNotifyCallback(0)"));
    }

    @Test
    public void balanceIsUpdatedOrAnErrorReported() throws Exception {
        // This property sets the balance the platform reports; none makes the update fail with -1
        // and code 500.
        System.setProperty("mobage.standin.balance", "350");
        driver.run("com.obtarel.denarangers.Balance.UpdateBalance()");
        assertNotNull(NativeLog.find("callNativeUpdateBalanceCallback(true, 350, 0)"));
        // After a successful update, GetBalance returns the cached value without a new callback.
        assertEquals(350, driver.run("com.obtarel.denarangers.Balance.GetBalance()"));
        System.setProperty("mobage.standin.balance", "none");
        driver.run("com.obtarel.denarangers.Balance.UpdateBalance()");
        assertNotNull(NativeLog.find("callNativeUpdateBalanceCallback(false, -1, 500)"));
        System.clearProperty("mobage.standin.balance");
    }

    @Test
    public void userGradeIsFetched() throws Exception {
        driver.run("com.obtarel.denarangers.MobageUserGrade.UpdateMobageUserGrade()");
        // The fetched grade is expected to be 2.
        assertEquals(2, driver.run("com.obtarel.denarangers.MobageUserGrade.GetMobageUserGrade()"));
    }

    @Test
    public void remoteNotificationIsSentAndShownInTheStatusBar() throws Exception {
        driver.run("com.obtarel.denarangers.MobageRemoteNotification.SetRemoteNotificationsEnabled(true)");
        driver.run("com.obtarel.denarangers.MobageRemoteNotification.Send(\"1000\", \"hello\")");
        driver.run("com.obtarel.denarangers.MobageRemoteNotification.GetRemoteNotificationsEnabled()");
        assertNotNull(NativeLog.find("callNativeSetRemoteNotificationsEnabledCallback(true)"));
        assertNotNull(NativeLog.find("callNativeSendRemoteNotificationCallback(true, 0)"));
        // Each of enabling, sending and reading the setting answers through its own callback.
        assertNotNull(NativeLog.find("callNativeGetRemoteNotificationsEnabledCallback(true, true)"));
        android.app.NotificationManager manager = controller.get().getSystemService(android.app.NotificationManager.class);
        // The shadow manager must hold exactly one notification after the send.
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void customEventAndDigest() throws Exception {
        driver.run("com.obtarel.denarangers.MobageCustomEvent.SendCustomEvent(\"tutorial\")");
        assertNotNull(NativeLog.find("callCustomEventCallback(true)"));
        // Expected 40-digit hex digest of the three ASCII bytes abc.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d",
                driver.run("com.obtarel.denarangers.MessageDigestInterface.getSha1Hex(\"abc\")"));
    }

    @Test
    public void facebookLoginUsersAndInvite() throws Exception {
        driver.run("com.obtarel.FacebookCppLib.FBClientService.login()");
        assertNotNull(NativeLog.find("callNativeLoginCallback(true)"));
        assertEquals(true, driver.run("com.obtarel.FacebookCppLib.FBClientService.isLogin()"));
        // Once logged in, an access token must be available.
        assertNotNull(driver.run("com.obtarel.FacebookCppLib.FBClientService.getAccessToken()"));
        driver.run("com.obtarel.FacebookCppLib.FBClientService.getLoginUserInfo()");
        // await is used for callbacks that arrive after the call returns; the line it returns is
        // checked.
        assertTrue(NativeLog.await("callNativeGetLoginUserInfoCallback(0, {userName=\"Local User\"") != null);
        driver.run("com.obtarel.FacebookCppLib.FBClientService.getFriendListWithoutPicture(1, 1)");
        // The list without pictures must report null for both picture and url.
        assertTrue(NativeLog.await("callNativeGetFriendListWithoutPictureCallback(0, [{userName=\"Friend Two\"")
                .contains("userId=\"102\", picture=null, url=null}])"));
        driver.run("com.obtarel.FacebookCppLib.FBClientService.openInviteRequestDialog(\"join\")");
        // The invite dialog is expected to report ids 101, 102 and 103.
        assertNotNull(NativeLog.find("callNativeInviteFriendCallback(0, [\"101\", \"102\", \"103\"])"));
        driver.run("com.obtarel.FacebookCppLib.FBClientService.logout()");
        assertEquals(false, driver.run("com.obtarel.FacebookCppLib.FBClientService.isLogin()"));
    }

    @Test
    public void failedPictureDownloadReportsItsCode() throws Exception {
        driver.run("com.obtarel.FacebookCppLib.FBClientService.login()");
        String host = System.getProperty("facebook.standin.pictureHost");
        // Port 1 on the loopback address refuses connections, so the picture download fails and
        // the friend list reports -3.
        System.setProperty("facebook.standin.pictureHost", "http://127.0.0.1:1");
        try {
            driver.run("com.obtarel.FacebookCppLib.FBClientService.getFriendList()");
            assertNotNull(NativeLog.await("callNativeGetFriendListCallback(-3, "));
        } finally {
            // Restored in finally so that later picture tests use the working host.
            System.setProperty("facebook.standin.pictureHost", host);
        }
    }

    @Test
    public void postsToSnsAnswerThroughTheActivityResult() throws Exception {
        DenaRangers activity = controller.get();
        String[][] posts = {{"Post2Twitter(\"title\", \"#tag\")", "Twitter"}, {"Post2LINE(\"title\", \"#tag\")", "LINE"},
                {"Post2Mail(\"subject\", \"text\", \"#tag\")", "Mail"},
                {"Post2Facebook(\"title\", \"text\", \"12:00\", \"#tag\")", "Facebook"}};
        for (String[] post : posts) {
            driver.run("com.obtarel.postMessageSNSCppLib.PMSNSClientService." + post[0]);
            // getNextStartedActivityForResult takes the next started intent off the queue, so each
            // pass checks the chooser started by its own post.
            Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_CHOOSER, started.getAction());
            // Request code 1000 with RESULT_OK is fed back by hand; the activity must turn it into
            // a true callback for the post just made.
            activity.onActivityResult(1000, Activity.RESULT_OK, null);
            assertNotNull(post[1], NativeLog.find("callNativePost2" + post[1] + "Callback(true)"));
        }
    }

    @Test
    public void mobageDocumentsAnalyticsAndCrashReportName() throws Exception {
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        // System.out is captured with autoflush and restored in finally, so later tests print
        // normally even when a call throws.
        System.setOut(new java.io.PrintStream(printed, true));
        try {
            driver.run("com.obtarel.denarangers.MobageMisc.OpenInquiry()");
            driver.run("com.obtarel.denarangers.MobageMisc.OpenLegal()");
            driver.run("com.obtarel.denarangers.MobageMisc.OpenAgreement()");
            driver.run("com.obtarel.denarangers.EventReporter.ReportEvent(\"stage_clear\", [{\"key\":\"stage\",\"value\":\"3\"}],"
                    + " [{\"key\":\"gi\",\"value\":\"1\"}])");
            driver.run("com.obtarel.denarangers.CrittercismWrapper.SetUsername(\"player-1\")");
            driver.run("com.obtarel.denarangers.MobageMisc.Logout()");
        } finally {
            System.setOut(out);
        }
        String text = printed.toString();
        assertTrue(text, text.contains("[mobage] open document CONTACT") && text.contains("[mobage] open document LEGAL")
                && text.contains("[mobage] open document AGREEMENT"));
        // The key and value arrays must be flattened into one object each before printing.
        assertTrue(text, text.contains("[mobage] report event stage_clear {\"stage\":\"3\"} {\"gi\":\"1\"}"));
        java.util.List<String> events = new java.util.ArrayList<String>();
        // events is effectively final, so the anonymous listener can append to it.
        com.mobage.android.Mobage.addPlatformListener(controller.get(), new com.mobage.android.Mobage.PlatformListener() {
            public void onSplashComplete() {
            }

            public void onLoginRequired() {
                events.add("required");
            }

            public void onLoginError(com.mobage.android.Error error) {
            }

            public void onLoginComplete(String userId) {
                events.add("complete");
            }

            public void onLoginCancel() {
            }
        });
        com.mobage.android.Mobage.checkLoginStatus();
        com.mobage.android.Mobage.showLoginDialog();
        // After Logout, checking the status must report that login is required, and showing the
        // dialog must then complete the login, in that order.
        assertEquals("[required, complete]", events.toString());
    }

    @Test
    public void webViewOpensAndCloses() throws Exception {
        driver.run("new org.cocos2dx.lib.WebViewController");
        // The first show opens the page and returns true.
        assertEquals(true, driver.run("it.showWebView(\"http://127.0.0.1:1/page\", \"Title\")"));
        // A second show while one view is open is refused with false.
        assertEquals(false, driver.run("it.showWebView(\"http://127.0.0.1:1/other\", \"Again\")"));
        driver.run("it.closeWebView()");
        assertNotNull(NativeLog.find("nativeCallCloseCallback()"));
    }

    @Test
    public void webViewHandsLinksAndErrorsToNative() throws Exception {
        driver.run("new org.cocos2dx.lib.WebViewController");
        assertEquals(true, driver.run("it.showWebViewInRect(\"http://127.0.0.1:1/a\", 10, 20, 300, 200)"));
        // The WebView is expected at index 1 of the content view.
        android.webkit.WebView view = (android.webkit.WebView) ((android.view.ViewGroup) controller.get()
                .findViewById(android.R.id.content)).getChildAt(1);
        // A fresh view has no history to go back to.
        assertEquals(false, driver.run("it.canGoBack()"));
        shadowOf(view).pushEntryToHistory("http://127.0.0.1:1/a");
        shadowOf(view).pushEntryToHistory("http://127.0.0.1:1/b");
        assertEquals(true, driver.run("it.canGoBack()"));
        driver.run("it.goBack()");
        // goBack must reach the WebView exactly once.
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        driver.run("it.reload()");
        // A second controller is used directly from a worker thread to test calls that do not come
        // from the main thread.
        org.cocos2dx.lib.WebViewController web = (org.cocos2dx.lib.WebViewController) driver.run("new org.cocos2dx.lib.WebViewController");
        web.showWebViewInRect("http://127.0.0.1:1/c", 0, 0, 10, 10);
        boolean[] back = {true};
        // back starts as true, so the final assertion proves canGoBack ran and returned false; the
        // one-element array lets the lambda store its result.
        Thread game = new Thread(() -> {
            web.goBack();
            web.reload();
            back[0] = web.canGoBack();
        });
        game.start();
        // Polls every 10 ms until the thread is done or waiting, so the close below happens while
        // a call from the thread may still be pending.
        while (game.isAlive() && game.getState() != Thread.State.WAITING) {
            Thread.sleep(10);
        }
        driver.run("it.closeWebView()");
        // The join is bounded at five seconds, so a thread that never wakes fails the test instead
        // of hanging it.
        game.join(5000);
        assertEquals(false, back[0]);
        android.webkit.WebViewClient client = shadowOf(view).getWebViewClient();
        // A link with the game scheme is not taken over by the client, but it is reported to
        // native with its scheme and full URL.
        assertEquals(false, client.shouldOverrideUrlLoading(view, "game://stage/1"));
        assertNotNull(NativeLog.find("nativeCallLinkClickCallback(\"game\", \"game://stage/1\")"));
        client.onReceivedError(view, -2, "host lookup", "http://127.0.0.1:1/a");
        // Load errors are forwarded with their error code, here -2.
        assertNotNull(NativeLog.find("nativeCallErrorCallback(-2)"));
    }

    @Test
    public void facebookSharesLinksAndFetchesPictures() throws Exception {
        driver.run("com.obtarel.FacebookCppLib.FBClientService.logout()");
        driver.run("com.obtarel.FacebookCppLib.FBClientService.shareLink({\"link\":\"http://x/\"})");
        // Sharing while logged out must fail with -4.
        assertNotNull(NativeLog.find("callNativeShareLinkCallback(-4)"));
        driver.run("com.obtarel.FacebookCppLib.FBClientService.login()");
        driver.run("com.obtarel.FacebookCppLib.FBClientService.shareLinkWithDialog({\"link\":\"http://x/\",\"name\":\"n\"})");
        assertNotNull(NativeLog.find("callNativeShareLinkWithDialogCallback(0)"));
        driver.run("com.obtarel.FacebookCppLib.FBClientService.shareLink({\"link\":\"http://x/\"})");
        driver.run("com.obtarel.FacebookCppLib.FBClientService.shareLink({\"link\":\"http://x/\"})");
        // Two direct shares while logged in must each report 0.
        assertEquals(2, NativeLog.lines().stream().filter(l -> l.equals("[native] callNativeShareLinkCallback(0)")).count());
        driver.run("com.obtarel.FacebookCppLib.FBClientService.getUserPictures([{\"userId\":\"101\",\"userName\":\"Friend One\"}])");
        String pictures = NativeLog.await("callNativeGetUserPicturesCallback(0, [{userName=\"Friend One\"");
        // Downloaded pictures are reported by their byte count, next to the loopback URL they came
        // from.
        assertTrue(pictures, pictures.contains("userId=\"101\", picture=<79 bytes>, url=\"http://127.0.0.1:"));
        String pictureHost = System.getProperty("facebook.standin.pictureHost");
        // Appending /gone to the host makes the download fail, which must give -3 and a null
        // picture.
        System.setProperty("facebook.standin.pictureHost", pictureHost + "/gone");
        try {
            driver.run("com.obtarel.FacebookCppLib.FBClientService.getUserPictures([{\"userId\":\"101\",\"userName\":\"Friend One\"}])");
            assertTrue(NativeLog.await("callNativeGetUserPicturesCallback(-3, ").contains("picture=null"));
        } finally {
            System.setProperty("facebook.standin.pictureHost", pictureHost);
        }
        driver.run("com.obtarel.FacebookCppLib.FBClientService.logout()");
        driver.run("com.obtarel.FacebookCppLib.FBClientService.shareLinkWithDialog({\"link\":\"http://x/\",\"name\":\"n\"})");
        assertNotNull(NativeLog.find("callNativeShareLinkWithDialogCallback(-4)"));
        // Three share callbacks in all: -4 logged out, then 0 twice.
        assertEquals(3, NativeLog.lines().stream().filter(l -> l.startsWith("[native] callNativeShareLinkCallback(")).count());
    }

    @Test
    public void audioPausesMusicWhenTheUserTurnsItOff() throws Exception {
        driver.run("com.ObtaRel.DeAL.Audio.SetActivity(null, true)");
        // Setting the activity must reset the native client thread.
        assertNotNull(NativeLog.find("resetClientThread()"));
        assertNotNull(driver.run("com.ObtaRel.DeAL.Audio.getAssetManager()"));
        // The shadow reports music as active, so the preference check below can see it.
        shadowOf(controller.get().getSystemService(android.media.AudioManager.class)).setIsMusicActive(true);
        assertEquals(true, driver.run("com.ObtaRel.DeAL.Audio.audioIsUserMusicActive()"));
        driver.run("com.ObtaRel.DeAL.Audio.audioSetUserMusicPreference(false)");
        Intent pause = shadowOf(controller.get().getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.android.music.musicservicecommand", pause.getAction());
        // Turning the preference off broadcasts the pause command to the music service, and it
        // must be the first broadcast.
        assertEquals("pause", pause.getStringExtra("command"));
    }

    @Test
    public void moviePlaysPausesResumesAndStops() throws Exception {
        org.cocos2dx.lib.MoviePlayerController movie =
                (org.cocos2dx.lib.MoviePlayerController) driver.run("new org.cocos2dx.lib.MoviePlayerController");
        driver.run("it.play(\"assets/movie.mp4\")");
        // The test triggers the size change itself; playback is expected to be running only after
        // this callback.
        movie.onVideoSizeChanged(new android.media.MediaPlayer(), 0, 0);
        assertEquals(true, driver.run("it.isPlaying()"));
        driver.run("it.pause()");
        assertEquals(false, driver.run("it.isPlaying()"));
        driver.run("it.resume()");
        assertEquals(true, driver.run("it.isPlaying()"));
        driver.run("it.stop()");
        assertEquals(false, driver.run("it.isPlaying()"));
        // After stop, the player's view must be removed, leaving one child in the content view.
        assertEquals(1, ((android.view.ViewGroup) controller.get().findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void mobageLoginDialogRegistersTheListenerAtTheNextStart() throws Exception {
        driver.run("com.obtarel.denarangers.DenaRangers.enableMobageLoginDialog()");
        try {
            // The flag takes effect at the next start, so the activity goes through pause, stop,
            // restart and resume.
            controller.pause().stop().restart().resume();
            // Only requests recorded after this index are searched, so requests from launch cannot
            // satisfy the check.
            int before = GameServer.get().requests().size();
            com.mobage.android.Mobage.checkLoginStatus();
            // settleUntil keeps checking the condition until the temporary credential request
            // shows up.
            assertTrue(CallDriver.settleUntil(() -> GameServer.get().requests()
                    .subList(before, GameServer.get().requests().size()).contains("GET /v1/session/temporary_credential")));
        } finally {
            // The flag is static and outlives the activity, so it is reset by reflection in
            // finally to keep it from leaking into later tests in the same JVM.
            java.lang.reflect.Field enabled = DenaRangers.class.getDeclaredField("bMobageLoginDialogEnabled");
            enabled.setAccessible(true);
            enabled.set(null, false);
        }
    }
}
