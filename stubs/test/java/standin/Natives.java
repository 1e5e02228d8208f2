/*
 * Stand-in for the native side (the C++ game and the platform SDK's native part are not rebuilt):
 * Robolectric shadows that give each native method of the project a body. Settings are system
 * properties: sakasho.standin.dependsOnMobage (default true), sakasho.standin.debugBuild (default
 * false); the API base URL and the trust store come from the game-platform server stand-in.
 */
package standin;

import android.app.Activity;
import android.os.Build;

import java.lang.reflect.Method;

import com.ObtaRel.DeAL.Audio;
import com.obtarel.FacebookCppLib.FBClient;
import com.obtarel.FacebookCppLib.FBClientService;
import com.obtarel.denarangers.Balance;
import com.obtarel.denarangers.DenaRangers;
import com.obtarel.denarangers.MobageCustomEvent;
import com.obtarel.denarangers.MobageRemoteNotification;
import com.obtarel.postMessageSNSCppLib.PMSNSClientService;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.delegate.PlatformDelegate;
import jp.obtarel.sakasho.core.network.body.CookedRequestBody;

import org.cocos2dx.lib.WebViewController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

public final class Natives {
    private Natives() {
    }

    public static String sessionId;
    public static String commonKey;

    @Implements(DenaRangers.class)
    public static class ShadowDenaRangers extends ShadowActivity {
        @RealObject
        private Activity realActivity;

        /** What the native game does with it: initialise the platform SDK. */
        @Implementation
        protected void initializeSakasho(int serverMode, String gameId, String commonKey) throws Exception {
            NativeLog.call("initializeSakasho", serverMode, gameId, commonKey);
            // The bridge is package-private, as JNI reaches it.
            Method initialize = Class.forName("jp.obtarel.sakasho.core.PlatformBridge").getMethod(
                    "sakashoSystemInitialize", Activity.class, String.class, String.class, int.class, String.class,
                    String.class);
            initialize.setAccessible(true);
            Object ok = initialize.invoke(null, realActivity, Build.MODEL, "1.0", serverMode, gameId, commonKey);
            NativeLog.call("sakashoSystemInitialize result", ok);
        }

        @Implementation
        protected static void passAppIDs(String sakashoGameId, String mobageGameId) {
            NativeLog.call("passAppIDs", sakashoGameId, mobageGameId);
        }

        @Implementation
        protected static void backKeyCallback(boolean pressed) {
            NativeLog.call("backKeyCallback", pressed);
        }

        @Implementation
        protected static void callNativeMobageDashboardNotifyCallback(int onOff) {
            NativeLog.call("callNativeMobageDashboardNotifyCallback", onOff);
        }
    }

    @Implements(SakashoSystem.class)
    public static class ShadowSakashoSystem {
        @Implementation
        protected static byte[] getEmojiMap(int mode) {
            return GameServer.get().trustStore();
        }

        @Implementation
        protected static String getApiBaseURL(int mode) {
            return GameServer.get().baseUrl();
        }

        @Implementation
        protected static void setCommonKey(String key) {
            commonKey = key;
        }

        @Implementation
        protected static boolean dependsOnMobage() {
            return Boolean.parseBoolean(System.getProperty("sakasho.standin.dependsOnMobage", "true"));
        }

        @Implementation
        protected static boolean isDebugBuild() {
            return Boolean.parseBoolean(System.getProperty("sakasho.standin.debugBuild", "false"));
        }
    }

    @Implements(SakashoLogin.class)
    public static class ShadowSakashoLogin {
        @Implementation
        protected static void updateSessionId(String id) {
            sessionId = id;
        }
    }

    @Implements(PlatformDelegate.class)
    public static class ShadowPlatformDelegate {
        @Implementation
        protected static void sendToPlatform(int platformId, String responseBody) {
            NativeLog.call("sendToPlatform", platformId, responseBody);
        }

        @Implementation
        protected static void sendToPlatform(int platformId, int responseCode, String errorString) {
            NativeLog.call("sendToPlatform", platformId, responseCode, errorString);
        }
    }

    @Implements(CookedResponseDelegate.class)
    public static class ShadowCookedResponseDelegate {
        @Implementation
        protected static boolean initializeNative() {
            return true;
        }

        @Implementation
        protected byte[] cookResponse(byte[] responseBody) {
            return responseBody;
        }
    }

    @Implements(CookedRequestBody.class)
    public static class ShadowCookedRequestBody {
        @Implementation
        protected byte[] cookRequest(byte[] rawRequest) {
            return rawRequest;
        }
    }

    @Implements(PMSNSClientService.class)
    public static class ShadowPMSNSClientService {
        @Implementation
        protected static void callNativePost2TwitterCallback(boolean ret) {
            NativeLog.call("callNativePost2TwitterCallback", ret);
        }

        @Implementation
        protected static void callNativePost2LINECallback(boolean ret) {
            NativeLog.call("callNativePost2LINECallback", ret);
        }

        @Implementation
        protected static void callNativePost2MailCallback(boolean ret) {
            NativeLog.call("callNativePost2MailCallback", ret);
        }

        @Implementation
        protected static void callNativePost2FacebookCallback(boolean ret) {
            NativeLog.call("callNativePost2FacebookCallback", ret);
        }
    }

    @Implements(MobageRemoteNotification.class)
    public static class ShadowMobageRemoteNotification {
        @Implementation
        protected static void callNativeSendRemoteNotificationCallback(boolean result, int errorCode) {
            NativeLog.call("callNativeSendRemoteNotificationCallback", result, errorCode);
        }

        @Implementation
        protected static void callNativeSetRemoteNotificationsEnabledCallback(boolean result) {
            NativeLog.call("callNativeSetRemoteNotificationsEnabledCallback", result);
        }

        @Implementation
        protected static void callNativeGetRemoteNotificationsEnabledCallback(boolean result, boolean enabled) {
            NativeLog.call("callNativeGetRemoteNotificationsEnabledCallback", result, enabled);
        }
    }

    @Implements(MobageCustomEvent.class)
    public static class ShadowMobageCustomEvent {
        @Implementation
        protected static void callCustomEventCallback(boolean result) {
            NativeLog.call("callCustomEventCallback", result);
        }
    }

    @Implements(Balance.class)
    public static class ShadowBalance {
        @Implementation
        protected static void callNativeUpdateBalanceCallback(boolean result, int balance, int errorCode) {
            NativeLog.call("callNativeUpdateBalanceCallback", result, balance, errorCode);
        }
    }

    @Implements(FBClientService.class)
    public static class ShadowFBClientService {
        @Implementation
        protected static void callNativeLoginCallback(boolean user) {
            NativeLog.call("callNativeLoginCallback", user);
        }

        @Implementation
        protected static void callNativeGetLoginUserInfoCallback(int code, FBClient.UserInfo user) {
            NativeLog.call("callNativeGetLoginUserInfoCallback", code, user);
        }

        @Implementation
        protected static void callNativeGetFriendListCallback(int code, FBClient.UserInfo[] friends) {
            NativeLog.call("callNativeGetFriendListCallback", code, friends);
        }

        @Implementation
        protected static void callNativeGetFriendListWithoutPictureCallback(int code, FBClient.UserInfo[] friends) {
            NativeLog.call("callNativeGetFriendListWithoutPictureCallback", code, friends);
        }

        @Implementation
        protected static void callNativeGetUserPicturesCallback(int code, FBClient.UserInfo[] friends) {
            NativeLog.call("callNativeGetUserPicturesCallback", code, friends);
        }

        @Implementation
        protected static void callNativeShareLinkWithDialogCallback(int code) {
            NativeLog.call("callNativeShareLinkWithDialogCallback", code);
        }

        @Implementation
        protected static void callNativeShareLinkCallback(int code) {
            NativeLog.call("callNativeShareLinkCallback", code);
        }

        @Implementation
        protected static void callNativeInviteFriendCallback(int code, String[] friends) {
            NativeLog.call("callNativeInviteFriendCallback", code, friends);
        }
    }

    @Implements(WebViewController.class)
    public static class ShadowWebViewController {
        @Implementation
        protected static boolean nativeCallLinkClickCallback(String scheme, String url) {
            NativeLog.call("nativeCallLinkClickCallback", scheme, url);
            return true;
        }

        @Implementation
        protected static void nativeCallErrorCallback(int errorCode) {
            NativeLog.call("nativeCallErrorCallback", errorCode);
        }

        @Implementation
        protected static void nativeCallCloseCallback() {
            NativeLog.call("nativeCallCloseCallback");
        }
    }

    @Implements(Audio.class)
    public static class ShadowAudio {
        @Implementation
        protected static void resetClientThread() {
            NativeLog.call("resetClientThread");
        }
    }
}
