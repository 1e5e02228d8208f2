/*
 * Lists, inspects and claims login bonuses by building paths under "/v1/login_bonuses" and sending
 * each with the caller's callback wrapped in a CookedResponseDelegate. Each request is built and
 * sent in one chained expression with no stored state. Methods that take ID arrays validate them
 * first and report ILLEGAL_ARGUMENT without sending when the check fails.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import unnamed.ApiRequest.HttpMethod;

/**
 * ログインボーナスAPIを提供するクラスです。
 */

public final class LoginBonusApi {

    /**
     * ログインボーナス一覧を取得します。
     *
     * @param page 取得ページ
     * @param itemsPerPage 1ページあたりの最大表示件数
     * @param callback コールバック
     */

    public static void getLoginBonuses(int page, int itemsPerPage, ResponseCallback callback) {


        StringBuilder pathBuff = new StringBuilder();
        pathBuff.append("/v1/login_bonuses");

        // Paging values pass through unchecked, e.g. page 1 and itemsPerPage 10 give
        // "/v1/login_bonuses?page=1&ipp=10".
        pathBuff.append("?page=").append(page);
        pathBuff.append("&ipp=").append(itemsPerPage);

        new ApiRequest()
                .setPath(pathBuff.toString())
                .sendWrapped(new CookedResponseDelegate(callback));
    }


    /**
     * IDに該当するログインボーナスを取得します。
     *
     * @param id 対象のログインボーナスのマスタID
     * @param page 取得ページ
     * @param itemsPerPage 1ページあたりの最大表示件数
     * @param callback コールバック
     */

    public static void getLoginBonusesById(int id, int page, int itemsPerPage,ResponseCallback callback) {

        StringBuilder pathBuff = new StringBuilder();
        pathBuff.append("/v1/login_bonuses");

        // The master ID comes before the query, e.g. id 4, page 2 and itemsPerPage 5 give
        // "/v1/login_bonuses/4?page=2&ipp=5".
        pathBuff.append('/').append(id);
        pathBuff.append("?page=").append(page);
        pathBuff.append("&ipp=").append(itemsPerPage);

        new ApiRequest()
                .setPath(pathBuff.toString())
                .sendWrapped(new CookedResponseDelegate(callback));
    }

    /**
     * ログインボーナスを一括で獲得します。
     *
     * @param callback コールバック
     */

    public static void claimLoginBonuses(ResponseCallback callback) {
        // A POST to the bare collection path with no IDs and no body claims all bonuses at once.
        // The same path without setMethod is the listing call above.
        new ApiRequest()
                .setPath("/v1/login_bonuses").setMethod(HttpMethod.POST)
                .sendWrapped(new CookedResponseDelegate(callback));
    }

    /**
     * ログインボーナスの獲得状態を取得します。
     *
     * @param bonusIds ログインボーナスのマスタID
     * @param callback コールバック
     */

    public static void getLoginBonusStatus(int[] bonusIds, ResponseCallback callback) {

        try {
            ArgumentValidator.requireNonEmptyIntArray(bonusIds);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.reportError(callback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        StringBuilder pathBuff = new StringBuilder();
        pathBuff.append("/v1/login_bonuses/");

        // IDs are comma-joined and followed by /status, e.g. {1, 2} gives
        // "/v1/login_bonuses/1,2/status".
        for(int i = 0; i < bonusIds.length; ++i ) {
            if (i > 0) pathBuff.append(',');
            pathBuff.append(bonusIds[i]);
        }
        pathBuff.append("/status");

        new ApiRequest()
                .setPath(pathBuff.toString())
                .sendWrapped(new CookedResponseDelegate(callback));
    }


    /**
     * 指定したIDのログインボーナスを受け取ります。
     *
     * @param bonusIds ログインボーナスのマスタID
     * @param callback コールバック
     */

    public static void receiveLoginBonuses(int[] bonusIds, ResponseCallback callback) {

        try {
            ArgumentValidator.requireNonEmptyIntArray(bonusIds);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.reportError(callback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        StringBuilder pathBuff = new StringBuilder();
        pathBuff.append("/v1/login_bonuses/");

        // Builds the same ID list as getLoginBonusStatus but without /status and sends it as POST,
        // e.g. {1, 2} posts to "/v1/login_bonuses/1,2".
        for(int i = 0; i < bonusIds.length; ++i ) {
            if (i > 0) pathBuff.append(',');
            pathBuff.append(bonusIds[i]);
        }

        new ApiRequest()
                .setPath(pathBuff.toString())
                .setMethod(HttpMethod.POST)
                .sendWrapped(new CookedResponseDelegate(callback));
    }
}
