/*
 * Keeps the player token in preferences and drives the server calls that create a player, open a
 * session and restore a player from a passphrase. createPlayer and createPlayerFromPassphrase both
 * end in PlayerResponseHandler.handleCreateSuccess, which stores the returned token and then calls
 * createPlayerSession. That call sends the stored token with the device name and, on success,
 * records the session id, clears ResponseCache and reloads settings. checkPlayerStatus reports
 * is_created 0 when no token is stored, 1 when a session opens, and 2 when the server rejects the
 * token as invalid. Every server-calling entry point starts with the same guard reporting
 * UNSUPPORTED_API_CALLED, and under that guard the preference setters and removePlayerToken return
 * silently.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;

import org.json.JSONException;
import org.json.JSONObject;

/** The class that manages player information. */
public class PlayerManager
{
    private static final String TAG = PlayerManager.class.getSimpleName();
    /**
     * This is the preference key for the player token. Whether it is present is what
     * checkPlayerStatus and createPlayer use to tell if a player exists on this device.
     */
    private static final String TOKEN_KEY = "SAKASHO_TOKEN_KEY";
    /**
     * This preference key is read by getDeviceName and written by setRandomUuid.
     */
    private static final String UUID_KEY = "sakasho_random_uuid";
    /**
     * These are the is_created values given to callers of checkPlayerStatus: no token stored,
     * session opened with the stored token, or stored token rejected as invalid.
     */
    private static final int STATUS_NOT_CREATED = 0;
    private static final int STATUS_EXISTING = 1;
    private static final int STATUS_RECREATED = 2;

    /** Constructor. */
    private PlayerManager()
    {
        // do nothing.
    }

    /**
     * Checks player status and returns the result via callback.
     * 
     * @param callback
     *            result or error callback.
     */
    public static void checkPlayerStatus(final ResponseCallback callback)
    {
        // Under this guard the call fails at once with UNSUPPORTED_API_CALLED and no request is
        // made.
        if (SakashoSystem.dependsOnMobage()) {
            ErrorDispatcher.reportError(callback, ErrorCode.UNSUPPORTED_API_CALLED,
                    null);
            return;
        }
        final String playerToken =
                SakashoSystem.getPreference(TOKEN_KEY);
        // When no token is stored, the answer is built locally with is_created 0 and no request is
        // sent.
        if (playerToken == null) {
            final JSONObject playerStatus = new JSONObject();
            try {
                playerStatus.put("is_created", STATUS_NOT_CREATED);
                // With a null callback there is nobody to tell, so the local result is dropped.
                if (callback == null) {
                    return;
                }
                callback.onSuccess(BodyDecoder.encodeUtf8(playerStatus
                        .toString()));
            } catch (final JSONException e) {
                ErrorDispatcher.reportError(callback,
                        "Can't create json when check player status");
            }
            return;
        }
        // With a token stored, opening a session serves as the existence check: success means the
        // token still works.
        createPlayerSession(new ResponseCallback() {
            @Override
            public void onSuccess(final byte[] body)
            {
                final String newBody = BodyDecoder.decodeUtf8(body);
                JSONObject playerStatus;
                try {
                    // The session response body is kept and is_created 1 is added to it, so
                    // callers get the session data and the status in one object.
                    playerStatus = new JSONObject(newBody);
                    playerStatus.put("is_created", STATUS_EXISTING);
                    if (callback == null) {
                        return;
                    }
                    callback.onSuccess(BodyDecoder.encodeUtf8(playerStatus
                            .toString()));
                } catch (final JSONException e) {
                    ErrorDispatcher.reportError(callback,
                            "Can't create json when check player status");
                }
            }

            @Override
            public void onError(final int statusCode, final String reason,
                    final byte[] body)
            {
                if (callback == null) {
                    return;
                }
                // Only INVALID_PLAYER_TOKEN becomes a success with is_created 2. Every other error
                // code goes to callback.onError unchanged.
                final String errorCodeString = ResponseErrorParser.extractErrorCode(
                        null, body);
                if (errorCodeString.equals(ErrorCode.INVALID_PLAYER_TOKEN.getName())) {
                    final JSONObject playerStatus = new JSONObject();
                    try {
                        playerStatus.put("is_created", STATUS_RECREATED);
                    } catch (final JSONException e) {
                        ErrorDispatcher.reportError(callback,
                                "Can't create json when check player status");
                        return;
                    }
                    // A false result from tryStartSession turns the rejected-token case into an
                    // error instead of status 2.
                    if (!SakashoSystem.tryStartSession()) {
                        ErrorDispatcher.reportError(callback,
                                "Unable to delete previous user's data");
                    } else {
                        callback.onSuccess(BodyDecoder.encodeUtf8(playerStatus
                                .toString()));
                    }
                } else {
                    callback.onError(statusCode, reason, body);
                }
            }
        });
    }

    /**
     * Creates and stores a player, then a session.
     * 
     * @param callback
     *            result or error callback.
     */
    public static void createPlayer(final ResponseCallback callback)
    {
        if (SakashoSystem.dependsOnMobage()) {
            ErrorDispatcher.reportError(callback, ErrorCode.UNSUPPORTED_API_CALLED,
                    null);
            return;
        }
        // A stored token means a player already exists, so creation is refused with
        // PLAYER_ALREADY_CREATED. removePlayerToken or logoutPlayer must clear the token first.
        if (SakashoSystem.getPreference(TOKEN_KEY) != null) {
            ErrorDispatcher.reportError(callback, ErrorCode.PLAYER_ALREADY_CREATED, null);
            return;
        }
        // No old token, so create new.
        final JSONObject playerObj = new JSONObject();

        try {
            // The device name is the random UUID from SakashoSystem, and a null value stops
            // creation before any request is made.
            final String deviceName = SakashoSystem.getOrCreateRandomUuid();
            if (deviceName == null) {
                ErrorDispatcher.reportError(callback,
                        "Can't get device name when create player");
                return;
            }
            playerObj.put("device_name", deviceName);
        } catch (final JSONException e) {
            ErrorDispatcher.reportError(callback,
                    "Can't build json object: " + e.getMessage());
            return;
        }

        // POSTs {device_name} to /v1/token/player. Success continues in handleCreateSuccess, which
        // stores the token and opens a session, so the caller's onSuccess receives the session
        // response, not this one.
        new ApiRequest()
                .setPath("/v1/token/player")
                .setMethod(ApiRequest.HttpMethod.POST)
                .setBody(new JsonRequestBody(playerObj.toString()))
                .send(new ResponseCallback() {
                    @Override
                    public void onSuccess(final byte[] body)
                    {

                        PlayerResponseHandler.handleCreateSuccess(body,
                                callback);
                    }

                    @Override
                    public void onError(final int statusCode, final String reason,
                            final byte[] body)
                    {
                        PlayerResponseHandler.forwardFailure(statusCode, reason,
                                body, callback);
                    }
                });
    }

    /**
     * Creates a session for this device and a specified player token.
     * 
     * @param callback
     *            result or error callback.
     */
    public static void createPlayerSession(final ResponseCallback callback)
    {
        if (SakashoSystem.dependsOnMobage()) {
            ErrorDispatcher.reportError(callback, ErrorCode.UNSUPPORTED_API_CALLED,
                    null);
            return;
        }
        final String playerToken =
                SakashoSystem.getPreference(TOKEN_KEY);
        // This needs a token already in preferences, as saved by handleCreateSuccess or
        // setPlayerToken.
        if (playerToken == null) {
            ErrorDispatcher.reportError(callback, "Can't get token from storage. ");
            return;
        }

        final String deviceName = SakashoSystem.getOrCreateRandomUuid();
        if (deviceName == null) {
            ErrorDispatcher.reportError(callback,
                    "Can't get device name when create session.");
            return;
        }


        final JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("player_token", playerToken);
            jsonObj.put("device_name", deviceName);
        } catch (final JSONException e) {
            ErrorDispatcher.reportError(callback, e.getMessage());
            return;
        }

        // Sends {player_token, device_name}; the caller hears of success only after the session id
        // is recorded below.
        new ApiRequest()
                .setPath("/v1/token/session")
                .setMethod(ApiRequest.HttpMethod.POST)
                .setBody(new JsonRequestBody(jsonObj.toString()))
                .send(new ResponseCallback() {
                    @Override
                    public void onSuccess(final byte[] body)
                    {
                        // The session id comes from ApiRequest, not from the response body.
                        final String playerSessionId = ApiRequest
                                .getSessionId();

                        // A success response without a session id is reported as
                        // INTERNAL_CLIENT_ERROR, and no session state is changed.
                        if (playerSessionId == null) {
                            ErrorDispatcher.reportError(callback,
                                    ErrorCode.INTERNAL_CLIENT_ERROR, null);
                            return;
                        }

                        // The steps run in order: the new session id is recorded first, then
                        // ResponseCache is emptied of entries from before this session, then
                        // settings are reloaded, and only then is the caller told.
                        SakashoLogin.updateSessionId(playerSessionId);
                        ResponseCache.instance.clear();
                        SakashoSystem.loadSettings();
                        // A null callback is allowed here, and the session state above is still
                        // updated.
                        if (callback != null) {
                            callback.onSuccess(body);
                        }

                    }

                    @Override
                    public void onError(final int statusCode, final String reason,
                            final byte[] body)
                    {
                        if (callback != null) {
                            callback.onError(statusCode, reason, body);
                        }
                    }
                });
    }

    /**
     * Recreates a player and its session.
     * 
     * @param passphrase
     *            passphrase string.
     * @param callback
     *            result or error callback.
     */
    public static void createPlayerFromPassphrase(final String passphrase,
            final ResponseCallback callback)
    {
        if (SakashoSystem.dependsOnMobage()) {
            ErrorDispatcher.reportError(callback, ErrorCode.UNSUPPORTED_API_CALLED,
                    null);
            return;
        }
        // checkPlayerStatus runs first and only its success path continues, so any is_created
        // value (0, 1 or 2) proceeds while its errors go straight to the caller. When the status
        // is 1, a session has already been opened with the old token before the passphrase request
        // is sent.
        checkPlayerStatus(new ResponseCallback() {
            @Override
            public void onSuccess(final byte[] body)
            {
                // The device name is fetched again here rather than taken from the status result.
                final String deviceName = SakashoSystem.getOrCreateRandomUuid();
                if (deviceName == null) {
                    ErrorDispatcher.reportError(callback,
                            "Can't get device name when create session.");
                    return;
                }


                final JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("device_name", deviceName);
                    jsonObj.put("passphrase", passphrase);
                } catch (final JSONException e) {
                    ErrorDispatcher.reportError(callback, e.getMessage());
                    return;
                }

                // The response must carry "player_token", which is then stored and turned into a
                // session exactly as in createPlayer.
                new ApiRequest()
                        .setPath("/v1/token/passphrase")
                        .setMethod(ApiRequest.HttpMethod.PUT)
                        .setBody(new JsonRequestBody(jsonObj.toString()))
                        .send(new ResponseCallback() {
                            @Override
                            public void onSuccess(final byte[] body)
                            {
                                // handleCreateSuccess saves the returned token without checking
                                // for an existing one, so it replaces any token stored before.
                                PlayerResponseHandler.handleCreateSuccess(
                                        body, callback);
                            }

                            @Override
                            public void onError(final int statusCode,
                                    final String reason, final byte[] body)
                            {
                                PlayerResponseHandler.forwardFailure(statusCode,
                                        reason, body, callback);
                            }
                        });
            }

            @Override
            public void onError(final int statusCode, final String reason,
                    final byte[] body)
            {
                if (callback != null) {
                    callback.onError(statusCode, reason, body);
                }
            }
        });
    }

    /**
     * Logs out from the session.
     * 
     * @return true always true.
     */
    public static boolean logoutPlayer()
    {
        // Only the stored token is removed; the session id recorded by createPlayerSession is not
        // touched. Under the guard nothing is removed, yet true is still returned.
        removePlayerToken();
        return true;
    }

    /** Removes player token. */
    public static void removePlayerToken()
    {
        if (SakashoSystem.dependsOnMobage()) {
            return;
        }
        // Once the token is removed, checkPlayerStatus reports 0 and createPlayer is allowed
        // again.
        SakashoSystem.removePreference(TOKEN_KEY);
    }

    /**
     * Stores the given random UUID to the preference for later use.
     * 
     * @param uuid
     *            The random UUID.
     */
    public static void setRandomUuid(final String uuid)
    {
        if (SakashoSystem.dependsOnMobage()) {
            return;
        }
        // This writes the value that getDeviceName later returns; the save result is ignored.
        SakashoSystem.savePreference(UUID_KEY, uuid);
    }

    /**
     * Stores player token to the preference.
     * 
     * @param playerToken
     *            The player token managed by external login system.
     */
    public static void setPlayerToken(final String playerToken)
    {
        if (SakashoSystem.dependsOnMobage()) {
            return;
        }
        // A token saved here lets createPlayerSession run without createPlayer; the save result is
        // ignored.
        SakashoSystem.savePreference(TOKEN_KEY, playerToken);
    }

    /**
     * Request device name to give to server.
     * 
     * @param callback
     *            The callback which contains server response information.
     */
    public static void getDeviceName(final ResponseCallback callback)
    {
        // Reads UUID_KEY directly and never creates a UUID. When nothing is stored the value is
        // null and org.json's put leaves the key out, so the callback gets {}. The callback must
        // not be null because onSuccess is called directly.
        final String deviceName = SakashoSystem.getPreference(UUID_KEY);
        final JSONObject json = new JSONObject();
        try {
            json.put("device_name", deviceName);
        } catch (final JSONException e) {
            ErrorDispatcher.reportError(callback,
                    "Can't create json when check player status");
            return;
        }
        callback.onSuccess(BodyDecoder.encodeUtf8(json.toString()));
    }

    /**
     * Request user_token to give to server.
     * 
     * @param callback
     *            The callback which contains server response information.
     */
    public static void getUserToken(final ResponseCallback callback)
    {
        // The stored player token is returned under the JSON name user_token. The same null rules
        // apply as in getDeviceName.
        final String userToken = SakashoSystem.getPreference(TOKEN_KEY);
        final JSONObject json = new JSONObject();
        try {
            json.put("user_token", userToken);
        } catch (final JSONException e) {
            ErrorDispatcher.reportError(callback,
                    "Can't create json when check player status");
            return;
        }
        callback.onSuccess(BodyDecoder.encodeUtf8(json.toString()));
    }

    /**
     * Handles the response delegate to {@link ResponseCallback} for other
     * player APIs.
     */
    static final class PlayerResponseHandler
    {
        /**
         * Expects a JSON body with "player_token". tryStartSession runs before the token is saved,
         * and a failure of either step means createPlayerSession is never called.
         */
        public static void handleCreateSuccess(final byte[] body,
                final ResponseCallback callback)
        {
            final String newBody = BodyDecoder.decodeUtf8(body);
            final String playerToken;
            try {
                // A body that is not JSON or lacks player_token ends in an error whose message
                // includes the raw body.
                playerToken = new JSONObject(newBody).getString("player_token");
            } catch (final JSONException e) {
                ErrorDispatcher.reportError(callback,
                        "Can't parse response JSON: " + newBody);
                return;
            }

            if (!SakashoSystem.tryStartSession()) {
                ErrorDispatcher.reportError(callback,
                        "Can't store token: " + playerToken);
            } else if (SakashoSystem
                    .savePreference(TOKEN_KEY, playerToken)) {
                // Only after both steps succeed does creation chain into a session, so the
                // caller's callback receives createPlayerSession's result.
                createPlayerSession(callback);
            } else {
                ErrorDispatcher
                        .reportError(callback, "Can't store token: " + playerToken);
            }

        }

        public static void forwardFailure(final int statusCode, final String reason,
                final byte[] body, final ResponseCallback callback)
        {
            // A null callback drops the error.
            if (callback != null) {
                callback.onError(statusCode, reason, body);
            }
        }
    }

}
