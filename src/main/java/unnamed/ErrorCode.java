/*
 * Lists the error kinds the SDK reports, each paired with an int code fixed at declaration. Codes
 * 400 to 511 follow HTTP status numbers, 600 to 607 mark client-side failures, and 1001 and above
 * cover purchasing, login and GCM cases. Codes are not unique: several constants share 400, 404 or
 * 409, so a code alone cannot identify a constant.
 */
package unnamed;

public enum ErrorCode {
    /**
     * 不正なリクエストパラメータによる検証失敗 – パラメータがAPI仕様で定義されたinputに無くかつアプリとして許可されて無い場合
     */
    REQUEST_PARAMETER_NOT_ALLOWED(400),
    /**
     * Requestのjsonが壊れてた場合
     */
    MESSAGE_JSON_PARSE_ERROR(400),
    LABEL_NOT_FOUND(400),
    /**
     * ログのjsonが壊れてた場合
     */
    LOG_JSON_PARSE_ERROR(400),
    /**
     * 保存用playerDataのjsonが壊れている場合
     */
    PLAYER_DATA_JSON_PARSE_ERROR(400),
    /**
     * 購入のレシート検証失敗
     */
    PLATFORM_RECEIPT_INVALID(400),
    /**
     * セッションが見つからない場合
     */
    SESSION_NOT_FOUND(401),
    /**
     * Tokenが正しくない場合
     */
    INVALID_PLAYER_TOKEN(400),
    /**
     * 不正なEventID が含まれていたときに発生する
     */
    INVALID_EVENT_ID(400),
    /**
     * イベントのjson パラメータが不正（または他）
     */
    INVALID_JSON_DATA(400),
    DEVICE_TOKEN_NOT_READY(403),
    PLAYER_AGE_UNKNOWN(403),
    CURRENCY_ID_NOT_FOUND(404),
    TRANSACTION_NOT_FOUND(404),
    /**
     * PlatformProductIDが存在しない場合
     */
    PLATFORM_PRODUCT_ID_NOT_REGISTERED(404),
    /**
     * IABのpublicKeyが存在しない場合
     */
    IAB_APP_PUBLIC_KEY_NOT_FOUND(404),
    RECOVERY_ERROR(406),
    /**
     * すでに復旧用のデータが保存されている場合
     */
    PRODUCT_TRANSACTION_EXISTS(409),
    /**
     * TransactionIdの形式が正しくない
     */
    TRANSACTION_INVALID(409),
    /**
     * 購入制限に当てはまる場合
     */
    EXCEEDED_PRODUCT_QUANTITY_LIMIT(409),
    /**
     * 購入上限金額を超えているとき
     */
    MONTHLY_TOTAL_AMOUNT_OVER(409),
    /**
     * Player既に生成されている場合
     */
    PLAYER_ALREADY_CREATED(409),
    /**
     * サーバ系の問題
     */
    INTERNAL_SERVER_ERROR(500),
    /**
     * 511 is the only server-side code here besides 500.
     */
    STORE_SERVER_ERROR(511),
    /**
     * クライアント側アプリ側の問題
     */
    INTERNAL_CLIENT_ERROR(600),
    /**
     * 不正な引数など
     */
    ILLEGAL_ARGUMENT(602),
    /**
     * ネットワークエラーなど
     */
    NETWORK_ERROR(603),
    /**
     * APIが対応していない系
     */
    UNSUPPORTED_API_CALLED(604),
    PLAYER_SESSION_CLOSED(605),
    LOGOUT_CANCELLED(606),
    /**
     * 多重起動など
     */
    ANOTHER_PROCESS_IN_PROGRESS(607),
    /**
     * 購入失敗
     */
    PURCHASING_FAILED(1001),
    /**
     * 購入キャンセル
     */
    PURCHASING_CANCELLED(1002),
    LOGIN_CANCELLED(1101),
    /**
     * すでにログイン中
     */
    LOGIN_IN_PROGRESS(1102),
    /**
     * GCMが受け付け手ないときの
     */
    GCM_NOT_SUPPORTED(1202),
    /**
     * The lone semicolon closes the constant list so the field, constructor and methods can
     * follow.
     */
    ;

    /**
     * Set once by the constructor and never reassigned within this enum.
     */
    private int code;

    ErrorCode(int code) {
        this.code = code;
    }

    /**
     * Returns the declared number, e.g. 401 for SESSION_NOT_FOUND; because numbers repeat, use
     * getName to tell constants apart.
     */
    public final int getCode() {
        return code;
    }

    /**
     * Returns the constant's identifier, e.g. "NETWORK_ERROR" for the constant with code 603.
     */
    public final String getName() {
        return name();
    }
}
