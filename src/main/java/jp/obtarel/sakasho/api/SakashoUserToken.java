/*
 * Static wrappers for creating the device's player and checking its status through PlayerManager,
 * with results returned through a SuccessErrorCallbackAdapter. The remaining methods read or
 * overwrite stored device login data, and each of them first checks the core's isDebugBuild flag.
 */
package jp.obtarel.sakasho.api;

import jp.obtarel.sakasho.api.SakashoSystem.OnError;
import jp.obtarel.sakasho.api.SakashoSystem.OnSuccess;

import unnamed.PlayerManager;
import unnamed.SuccessErrorCallbackAdapter;

public class SakashoUserToken {
    private SakashoUserToken() {
    }

    public static void createPlayer(OnSuccess onSuccess, OnError onError) {
        SuccessErrorCallbackAdapter callback = new SuccessErrorCallbackAdapter(onSuccess, onError);
        PlayerManager.createPlayer(callback);
    }

    /**
     * The passphrase goes on unchecked, so any null or empty value is left to PlayerManager.
     */
    public static void createPlayerFromPassphrase(String passphrase, OnSuccess onSuccess, OnError onError) {
        SuccessErrorCallbackAdapter callback = new SuccessErrorCallbackAdapter(onSuccess, onError);
        PlayerManager.createPlayerFromPassphrase(passphrase, callback);
    }

    public static void getPlayerStatus(OnSuccess onSuccess, OnError onError) {
        SuccessErrorCallbackAdapter callback = new SuccessErrorCallbackAdapter(onSuccess, onError);
        PlayerManager.checkPlayerStatus(callback);
    }


    // Debug build only
    public static void clearDeviceLoginData() {
        // In a release build this call returns without doing anything.
        if (jp.obtarel.sakasho.core.SakashoSystem.isDebugBuild()) {
            PlayerManager.removePlayerToken();
        }
    }

    // Debug build only
    public static void setDeviceName(String deviceName) {
        if (jp.obtarel.sakasho.core.SakashoSystem.isDebugBuild()) {
            // The device name is stored through setRandomUuid, so it replaces the value
            // PlayerManager keeps under that name.
            PlayerManager.setRandomUuid(deviceName);
        }
    }

    // Debug build only
    public static void setUserToken(String token) {
        if (jp.obtarel.sakasho.core.SakashoSystem.isDebugBuild()) {
            PlayerManager.setPlayerToken(token);
        }
    }

    // Debug build only
    public static void getDeviceName(OnSuccess onSuccess, OnError onError) {
        // In a release build neither callback ever fires, so a caller waiting on a result would
        // wait indefinitely.
        if (jp.obtarel.sakasho.core.SakashoSystem.isDebugBuild()) {
            SuccessErrorCallbackAdapter callback = new SuccessErrorCallbackAdapter(onSuccess, onError);
            PlayerManager.getDeviceName(callback);
        }
    }

    // Debug build only
    public static void getUserToken(OnSuccess onSuccess, OnError onError) {
        if (jp.obtarel.sakasho.core.SakashoSystem.isDebugBuild()) {
            SuccessErrorCallbackAdapter callback = new SuccessErrorCallbackAdapter(onSuccess, onError);
            PlayerManager.getUserToken(callback);
        }
    }

}
