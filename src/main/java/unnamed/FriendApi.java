/*
 * Builds REST-style paths for friend and friend-request endpoints and hands each one to a new
 * ApiRequest, whose sendWrapped call receives a CookedResponseDelegate wrapping the caller's
 * callback. Each static method creates its own StringBuilder and request and keeps no shared
 * state. It returns before any response arrives, so results reach the caller only through the
 * callback. Listing methods pass page and ipp as query parameters. Actions on a single request put
 * its ID in the path and choose PUT, POST or DELETE, and only setFriendLimit sends a JSON body.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.body.CookedRequestBody;
import unnamed.ApiRequest.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * フレンド用APIメソッドを提供するクラスです。<br>
 */

public final class FriendApi {

    /**
     * フレンド情報を取得します。<br>
     * 
     * @param page 取得ページ
     * @param itemsPerPage 1ページあたりの最大表示件数
     * @param callback コールバック
     */

    public static void getFriends(int page, int itemsPerPage, ResponseCallback callback) {

        // page and itemsPerPage are appended unchecked, so page 2 and itemsPerPage 20 give
        // "/v1/friends?page=2&ipp=20", and zero or negative values go out exactly as written.
        StringBuilder pathBuff = new StringBuilder();
        pathBuff.append("/v1/friends");
        pathBuff.append("?page=").append(page);
        pathBuff.append("&ipp=").append(itemsPerPage);

        ApiRequest request = new ApiRequest().setPath(pathBuff.toString());
        // No setMethod call is made here, so the request keeps whatever method ApiRequest uses by
        // default, and the result or error arrives later through callback.
        request.sendWrapped(new CookedResponseDelegate(callback));
    }

    /**
     * フレンド申請を送ります。<br>
     * 
     * @param friendplayerId 申請を送るプレイヤーID
     * @param callback コールバック
     */

    public static void requestFriend(int friendplayerId, ResponseCallback callback) {

        StringBuilder pathBuff = new StringBuilder();
        // The target player's ID becomes the last path segment, e.g. 15 gives
        // "/v1/friend_requests/15". This segment is a player ID, unlike the request IDs used by
        // the PUT methods below.
        pathBuff.append("/v1/friend_requests").append("/" + friendplayerId);

        ApiRequest request = new ApiRequest()
                .setPath(pathBuff.toString())
                .setMethod(HttpMethod.POST);
        request.sendWrapped(new CookedResponseDelegate(callback));
    }

    /**
     * 受け取った申請の一覧取得します。<br>
     * 
     * @param page 取得ページ
     * @param itemsPerPage 1ページあたりの最大表示件数
     * @param callback コールバック
     */

    public static void getReceivedFriendRequests(int page, int itemsPerPage, ResponseCallback callback) {

        StringBuilder pathBuff = new StringBuilder();
        // Uses the same paging query as getFriends on the received_request sub-path, e.g. page 1
        // and itemsPerPage 10 give "/v1/friend_requests/received_request?page=1&ipp=10".
        pathBuff.append("/v1/friend_requests/received_request");
        pathBuff.append("?page=").append(page);
        pathBuff.append("&ipp=").append(itemsPerPage);

        ApiRequest request = new ApiRequest().setPath(pathBuff.toString());
        request.sendWrapped(new CookedResponseDelegate(callback));
    }

    /**
     * 送った申請の一覧取得します。<br>
     * 
     * @param page 取得ページ
     * @param itemsPerPage 1ページあたりの最大表示件数
     * @param callback コールバック
     */

    public static void getSentFriendRequests(int page, int itemsPerPage, ResponseCallback callback) {

        StringBuilder pathBuff = new StringBuilder();
        // Identical in shape to the received list, with only the sent_request segment differing.
        pathBuff.append("/v1/friend_requests/sent_request");
        pathBuff.append("?page=").append(page);
        pathBuff.append("&ipp=").append(itemsPerPage);

        ApiRequest request = new ApiRequest().setPath(pathBuff.toString());
        request.sendWrapped(new CookedResponseDelegate(callback));
    }

    /**
     * フレンド申請を承認します。<br>
     * 
     * @param requestId 対象のフレンド申請ID
     * @param callback コールバック
     */

    public static void acceptFriendRequest(int requestId, ResponseCallback callback) {

        StringBuilder pathBuff = new StringBuilder();
        // Accept, refuse, block and unblock all follow the shape
        // /v1/friend_requests/{requestId}/{action}, sent as PUT with no body, and only the last
        // segment differs. For example, requestId 7 gives "/v1/friend_requests/7/acception".
        pathBuff.append("/v1/friend_requests")
                .append("/" + requestId)
                .append("/acception");

        ApiRequest request = new ApiRequest()
                .setPath(pathBuff.toString())
                .setMethod(HttpMethod.PUT);
        request.sendWrapped(new CookedResponseDelegate(callback));
    }

    /**
     * フレンドの申請を拒否します。<br>
     * 
     * @param requestId 拒否する対象のフレンド申請ID
     * @param callback コールバック
     */

    public static void refuseFriendRequest(int requestId, ResponseCallback callback) {

        StringBuilder pathBuff = new StringBuilder();
        pathBuff.append("/v1/friend_requests")
                .append("/" + requestId)
                .append("/refusal");

        ApiRequest request = new ApiRequest()
                .setPath(pathBuff.toString())
                .setMethod(HttpMethod.PUT);
        request.sendWrapped(new CookedResponseDelegate(callback));
    }

    /**
     * フレンドの申請をブロックします。<br>
     * 
     * @param requestId ブロックする対象のフレンド申請ID
     * @param callback コールバック
     */

    public static void blockFriendRequester(int requestId, ResponseCallback callback) {

        StringBuilder pathBuff = new StringBuilder();
        pathBuff.append("/v1/friend_requests")
                .append("/" + requestId)
                .append("/block");

        ApiRequest request = new ApiRequest()
                .setPath(pathBuff.toString())
                .setMethod(HttpMethod.PUT);
        request.sendWrapped(new CookedResponseDelegate(callback));
    }

    /**
     * フレンドからの申請ブロックを解除します。<br>
     * 
     * @param requestId ブロック解除する対象のフレンド申請ID
     * @param callback コールバック
     */

    public static void unblockFriendRequester(int requestId, ResponseCallback callback) {

        StringBuilder pathBuff = new StringBuilder();
        pathBuff.append("/v1/friend_requests")
                .append("/" + requestId)
                .append("/unblock");

        ApiRequest request = new ApiRequest()
                .setPath(pathBuff.toString())
                .setMethod(HttpMethod.PUT);
        request.sendWrapped(new CookedResponseDelegate(callback));
    }

    /**
     * フレンドを解除します。<br>
     * 
     * @param targetPlayerId 解除する対象フレンドのプレイヤーID
     * @param callback コールバック
     */

    public static void deleteFriend(int targetPlayerId, ResponseCallback callback) {

        StringBuilder pathBuff = new StringBuilder();
        // Sends DELETE on the friend's player ID, e.g. 42 gives "/v1/friends/42". Here the slash
        // is part of the literal rather than prepended to the ID.
        pathBuff.append("/v1/friends/").append(targetPlayerId);

        ApiRequest request = new ApiRequest()
                .setPath(pathBuff.toString())
                .setMethod(HttpMethod.DELETE);
        request.sendWrapped(new CookedResponseDelegate(callback));
    }

    /**
     * フレンドリクエストを削除します。<br>
     * 
     * @param requestId 削除したいフレンドリクエストのID
     * @param callback コールバック
     */

    public static void deleteFriendRequest(int requestId, ResponseCallback callback) {

        StringBuilder pathBuff = new StringBuilder();
        // The path has the same shape as requestFriend's POST but carries a request ID, and the
        // DELETE method is what distinguishes this call.
        pathBuff.append("/v1/friend_requests/").append(requestId);

        ApiRequest request = new ApiRequest()
                .setPath(pathBuff.toString())
                .setMethod(HttpMethod.DELETE);
        request.sendWrapped(new CookedResponseDelegate(callback));
    }

    /**
     * フレンドの最大人数を変更します。<br>
     * 
     * @param friendLimit フレンドの最大人数
     * @param callback コールバック
     */

    public static void setFriendLimit(int friendLimit, ResponseCallback callback) {

        StringBuilder pathBuff = new StringBuilder();
        pathBuff.append("/v1/friends/limit");

        JSONObject inputBody = new JSONObject();

        // If put throws, the exception message goes to callback and the method returns without
        // building or sending a request.
        try {
            inputBody.put("friend_limit", friendLimit);
        } catch (JSONException je) {
            ErrorDispatcher.reportError(callback, je.getMessage());
            return;
        }

        // The body is the serialized object, e.g. friendLimit 50 gives {"friend_limit":50}, sent
        // by PUT to "/v1/friends/limit".
        ApiRequest request = new ApiRequest()
                .setPath(pathBuff.toString())
                .setMethod(HttpMethod.PUT)
                .setBody(new CookedRequestBody(inputBody.toString()));
        request.sendWrapped(new CookedResponseDelegate(callback));
    }
}
