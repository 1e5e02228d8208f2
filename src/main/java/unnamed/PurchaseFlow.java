/*
 * Runs one in-app purchase at a time as a chain of asynchronous callbacks. First it reads the
 * product from the server to get its platform product id. Next it queries the store for the price,
 * saves the transaction locally and posts it to get a transaction id. Then it starts the
 * purchasing activity. A later continuePurchaseFlow call launches the store purchase; on success
 * the transaction is closed on the server and the purchase is consumed. Static fields form a lock
 * shared by every entry point: tryAcquireLock takes it, releaseLock frees it and finishes the
 * stored activity. recoverPendingPurchases takes the same lock, replays leftover transactions and
 * owned items, and reports one combined result.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.obtarel.sakasho.app.SakashoIabPurchasingActivity;
import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseFlow {

    static String TAG = PurchaseFlow.class.getSimpleName();

    /**
     * Lock flag. Only tryAcquireLock sets it to true; releaseLock and resetState clear it. While
     * it is true, startPurchase and recoverPendingPurchases both fail with
     * ANOTHER_PROCESS_IN_PROGRESS.
     */
    private static boolean purchaseInProgress = false;
    /**
     * This is the flow that continuePurchaseFlow, isSetupDone and handleActivityResult act on. It
     * is null when nothing holds the lock, and also during recovery, which locks with a null flow.
     */
    private static PurchaseFlow pendingPurchase;

    /**
     * Activity handed to launchPurchaseFlow. releaseLock finishes it and clears it, so the
     * purchasing screen closes when the flow ends.
     */
    private static Activity activity;

    /**
     * Helper used for every server and store call of this flow, and by the static entry points
     * that reach this flow through pendingPurchase.
     */
    PaymentManager billingHelper;
    /**
     * Filled in step by step as the flow advances: productId in the constructor, platformProductId
     * after the product fetch, platformPrice after the store price query, recoveryAction before
     * the first local save, and transactionId after the server post.
     */
    final PaymentManager.TransactionInfo transaction = new PaymentManager.TransactionInfo();
    final int quantity;
    /**
     * May be null. Direct calls on it are null-checked, and error paths pass it to ErrorDispatcher
     * as is.
     */
    final ResponseCallback callback;

    private PurchaseFlow(final PaymentManager billingHelper, final int productId,
            final int quantity, final ResponseCallback callback) {
        this.billingHelper = billingHelper;
        this.transaction.productId = productId;
        this.quantity = quantity;
        this.callback = callback;
    }

    /**
     * Clears all three static fields like releaseLock, but does not finish the stored activity.
     */
    static void resetState() {
        purchaseInProgress = false;
        pendingPurchase = null;
        activity = null;
    }

    public static void startPurchase(final PaymentManager billingHelper, final int productId,
            int quantity,
            final ResponseCallback _callback) {
        // The flow is built before locking so that even a lock failure can be reported through its
        // callback.
        final PurchaseFlow flow =
                new PurchaseFlow(billingHelper, productId, quantity, _callback);

        // tryAcquireLock also stores flow in pendingPurchase. Failure means another purchase or a
        // recovery run holds the lock.
        if (!tryAcquireLock(flow)) {
            ErrorDispatcher.reportError(flow.callback, ErrorCode.ANOTHER_PROCESS_IN_PROGRESS, null);
            return;
        }

        // 課金の前提となる公開鍵がnullだとエラー。
        if (flow.billingHelper.getIabPublicKey() == null) {
            // Releases the lock taken above before reporting, so a later call can start.
            releaseLock();
            ErrorDispatcher.reportError(flow.callback, ErrorCode.IAB_APP_PUBLIC_KEY_NOT_FOUND, null);
            return;
        }

        pendingPurchase = flow;

        SakashoSystem.getLogger().e(TAG, "begin getPlatformProductId");

        // For productId 42 the path becomes "/v2/payment/product/42?currency_id=3".
        final StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append("/v2/payment/product/").append(flow.transaction.productId);
        pathBuilder.append("?currency_id=3");

        // Every later step runs inside this callback. onError releases the lock and forwards the
        // server's response code, error code and body unchanged.
        PaymentManager.fetchPath(pathBuilder.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(final byte[] bytes) {
                final String body = BodyDecoder.decodeUtf8(bytes);

                SakashoSystem.getLogger().d(TAG, "getPlatformProductId() succeed: body=" +
                        body);

                final JSONObject productJson;
                try {
                    // The body must be a JSON object holding a "product" object. Anything else
                    // releases the lock and reports INTERNAL_CLIENT_ERROR.
                    productJson = new JSONObject(body).getJSONObject("product");
                } catch (JSONException e) {
                    SakashoSystem.getLogger().e(TAG, "Can't parse response json: " + body);
                    releaseLock();
                    ErrorDispatcher.reportError(flow.callback, ErrorCode.INTERNAL_CLIENT_ERROR, null);
                    return;
                }

                // A missing key yields the default, null.
                flow.transaction.platformProductId = JsonUtils.getStringOrDefault(productJson,
                        "platform_product_id", null);
                // Both null and whitespace-only ids are rejected. For example, "  " trims to an
                // empty string and ends with PLATFORM_PRODUCT_ID_NOT_REGISTERED.
                if (flow.transaction.platformProductId == null ||
                        flow.transaction.platformProductId.trim().length() == 0) {
                    releaseLock();
                    ErrorDispatcher.reportError(flow.callback, ErrorCode.PLATFORM_PRODUCT_ID_NOT_REGISTERED, null);
                } else {
                    SakashoSystem.getLogger().d(TAG, "begin getPriceFromIabServer: " + flow.transaction);

                    final List<String> skusList = new ArrayList<>();
                    skusList.add(flow.transaction.platformProductId);
                    // A false return means the query could not start; that case is handled at the
                    // end of this if and reports STORE_SERVER_ERROR.
                    if (!flow.billingHelper.querySkuDetails(
                            skusList, new BillingClient.SkuDetailsListener() {
                        @Override
                        public void onSkuDetailsResponse(IabResult billingResult, Map<String, SkuDetails> details) {
                            // skuDetails stays null both when the query failed and when the result
                            // map lacks this id. Either way the value still goes to parsePriceYen,
                            // and only a price of 0 stops the flow.
                            SkuDetails skuDetails = null;
                            if (billingResult.isFailure()) {
                                SakashoSystem.getLogger().e(TAG, "querySkuDetails error: " + billingResult);
                            } else {
                                skuDetails = details.get(flow.transaction.platformProductId);
                            }
                            SakashoSystem.getLogger().d(TAG, "skuDetails: " + skuDetails);

                            final int price = flow.billingHelper.parsePriceYen(skuDetails);
                            // A price of 0 ends the flow before anything is saved or posted, so no
                            // local transaction exists yet.
                            if (price == 0) {
                                releaseLock();
                                ErrorDispatcher.reportError(flow.callback, ErrorCode.STORE_SERVER_ERROR, null);
                            }else {
                                flow.transaction.platformPrice = price;

                                SakashoSystem.getLogger().d(TAG, "begin createTransaction");

                                // Request body, e.g. {"product_id":42,"quantity":1,"price":120}
                                // for product 42, quantity 1 and a store price of 120.
                                final JSONObject json = new JSONObject();
                                try {
                                    json.put("product_id", flow.transaction.productId);
                                    json.put("quantity", flow.quantity);
                                    json.put("price", flow.transaction.platformPrice);
                                } catch (JSONException e) {
                                    SakashoSystem.getLogger().e(TAG, "Can't happen!");
                                    releaseLock();
                                    ErrorDispatcher.reportError(flow.callback,
                                            "Can't build json object: " + e.getMessage());
                                    return;
                                }
                                final String body = json.toString();

                                // トランザクション内容をローカルに保存して、
                                // statusも設定しておく。
                                flow.transaction.recoveryAction = 1;

                                // The first save passes false, and the re-save after the
                                // transaction id arrives passes true. A false return here ends the
                                // flow with PRODUCT_TRANSACTION_EXISTS before anything is posted.
                                if (!flow.billingHelper.saveTransaction(
                                        false, flow.transaction)) {
                                    releaseLock();
                                    ErrorDispatcher.reportError(flow.callback,
                                            ErrorCode.PRODUCT_TRANSACTION_EXISTS, null);

                                    return;
                                }

                                // From here, errors reported by the server go through onError,
                                // which removes the local record only for user-limit errors.
                                flow.billingHelper.postTransaction(body, new ResponseCallback() {
                                    @Override
                                    public void onSuccess(byte[] bytes) {
                                        final String body = BodyDecoder.decodeUtf8(bytes);
                                        SakashoSystem.getLogger().d(TAG, "createTransaction: response: " + body);

                                        try {
                                            // The response must be a JSON object with a string
                                            // "transaction_id". Without one, finishWithError runs
                                            // with transactionId still unset and recoveryAction 1.
                                            final JSONObject json = new JSONObject(body);
                                            flow.transaction.transactionId =
                                                    json.getString("transaction_id");
                                        } catch (final JSONException e) {
                                            SakashoSystem.getLogger().e(TAG,
                                                    "Response JSON is invalid: " + body);
                                            flow.finishWithError(1,
                                                    ErrorCode.INTERNAL_CLIENT_ERROR);
                                            return;
                                        }

                                        // transaction_id を含めて保存し直す。
                                        flow.billingHelper.saveTransaction(true,
                                                flow.transaction);

                                        SakashoSystem.getLogger().d(TAG, "begin launching iab service activity");

                                        // IABサービス用アクティビティを開始する
                                        final Activity activity =
                                                SakashoSystem.getActivity();
                                        // The lock stays held after this point. The flow continues
                                        // only through continuePurchaseFlow, which acts on
                                        // pendingPurchase.
                                        activity.startActivity(new Intent(
                                                activity.getApplicationContext(),
                                                SakashoIabPurchasingActivity.class));
                                    }

                                    @Override
                                    public void onError(final int responseCode,
                                            final String errorCode, final byte[] body) {
                                        // ユーザ上限エラーの場合はローカルのトランザクションを削除し、
                                        // 元のエラーをそのまま返す。
                                        final String errorCodeFixed =
                                                ResponseErrorParser.extractErrorCode(errorCode, body);
                                        // Only quantity-limit, unknown-age and monthly-total
                                        // errors drop the local transaction. Any other error keeps
                                        // it for recoverPendingPurchases to find.
                                        if (isUserLimitError(errorCodeFixed)) {
                                            flow.billingHelper.removeTransaction(flow.transaction.productId);
                                        }

                                        // The lock is released before the callback runs, and the
                                        // callback receives the code returned by extractErrorCode
                                        // rather than the raw errorCode.
                                        releaseLock();
                                        if (flow.callback != null) {
                                            flow.callback.onError(responseCode, errorCodeFixed, body);
                                        }
                                    }
                                });
                            }
                        }
                    })) {
                        // Reached only when querySkuDetails could not start. When it does start,
                        // its listener handles both outcomes.
                        SakashoSystem.getLogger().e(TAG, "getPlatformPriceFromIabServer() failed");
                        releaseLock();
                        ErrorDispatcher.reportError(flow.callback, ErrorCode.STORE_SERVER_ERROR, null);
                    }
                }
            }

            @Override
            public void onError(final int responseCode, final String errorCode,
                    final byte[] body) {
                // Failure to fetch the product happens before anything is saved, so only the lock
                // needs releasing.
                SakashoSystem.getLogger().e(TAG,
                        "getPlatformProductId() failed: responseCode=" + responseCode +
                        ", errorCode=" + errorCode + ", body=" + BodyDecoder.decodeUtf8(body));
                PurchaseFlow.releaseLock();
                if (flow.callback != null) {
                    flow.callback.onError(responseCode, errorCode, body);
                }
            }
        });
    }

    /**
     * {@link #startPurchase(PaymentManager, int, int, ResponseCallback)}の処理が
     * 進行中の場合のみ継続する。
     */
    public static synchronized void continuePurchaseFlow(final Activity activity) {
        SakashoSystem.getLogger().e(TAG, "begin continuePurchaseFlow(" + activity + ")");

        // Nothing happens when no purchase flow holds the lock, including while recovery holds it
        // with a null flow.
        if (pendingPurchase != null) {
            pendingPurchase.launchPurchaseFlow(activity);
        }
    }

    public static synchronized boolean isSetupDone() {
        SakashoSystem.getLogger().d(TAG, "begin continuePurchaseFlow()");
        // Returns false when no flow is pending; otherwise returns the pending helper's
        // handlePurchaseResult.
        return (pendingPurchase != null) ?
                pendingPurchase.billingHelper.handlePurchaseResult() : false;
    }

    public static synchronized boolean handleActivityResult(final int requestCode,
            final int resultCode, final Intent data) {
        SakashoSystem.getLogger().d(TAG, "begin handlePurchasingResult(" + requestCode +
                ", " + resultCode + ", " + data + ")");

        // Returns false when no flow is pending, so results arriving during recovery or after
        // release are not consumed here.
        return (pendingPurchase != null) ?
                pendingPurchase.billingHelper.handleActivityResult(requestCode, resultCode, data) :
                false;
    }

    private void launchPurchaseFlow(Activity activity) {
        SakashoSystem.getLogger().d(TAG, "begin launchPurchaseFlow(" + activity + ")");

        // Writes the static activity field, so releaseLock finishes this activity when the flow
        // ends by any path that calls it.
        this.activity = activity;
        // The last argument is a payload of productId, transactionId and platformPrice joined by
        // colons; for 42, "t1" and 120 it is "42:t1:120".
        final boolean started = billingHelper.launchPurchase(
                activity, transaction.platformProductId,
                new BillingClient.PurchaseListener() {
                    @Override
                    public void onPurchaseFinished(IabResult billingResult, Purchase purchase) {
                        SakashoSystem.getLogger().d(TAG, "Purchase finished: " + billingResult +
                                ", purchase: " + purchase);

                        if (billingResult.isSuccess()) {
                            // Both outcomes of the close release the lock before forwarding the
                            // server's body or error to the caller's callback.
                            closeTransaction(billingHelper, transaction.productId,
                                    transaction.transactionId,
                                    transaction.platformPrice, purchase,
                                    new ResponseCallback() {
                                        @Override
                                        public void onSuccess(final byte[] body) {
                                            PurchaseFlow.releaseLock();
                                            if (callback != null) {
                                                callback.onSuccess(body);
                                            }
                                        }

                                        @Override
                                        public void onError(final int responseCode,
                                                final String errorCode, final byte[] body) {
                                            PurchaseFlow.releaseLock();
                                            if (callback != null) {
                                                callback.onError(responseCode, errorCode, body);
                                            }
                                        }
                                    });
                        } else {
                            SakashoSystem.getLogger().d(TAG, "Error purchasing: " + billingResult);

                            boolean cancelled = false;
                            // Only response codes 1 and -1005 count as a cancellation.
                            switch (billingResult.responseCode) {
                                case 1:
                                case -1005:
                                    cancelled = true;
                                    break;
                            }

                            if (cancelled) {
                                // On cancel the local record is re-saved with recoveryAction 0
                                // before the server is updated with the same value. The local
                                // record is then removed only if that update reports success.
                                transaction.recoveryAction = 0;
                                billingHelper.saveTransaction(true, transaction);
                                PurchaseFlow.this.finishWithError(
                                        0,
                                        ErrorCode.PURCHASING_CANCELLED);
                            } else {
                                // Other store failures skip the server update and leave the local
                                // record as saved, with recoveryAction 1.
                                releaseLock();
                                ErrorDispatcher.reportError(callback, ErrorCode.STORE_SERVER_ERROR, null);
                            }
                        }
                    }
                },
                transaction.productId + ":" + transaction.transactionId +
                ":" + transaction.platformPrice);

        // A false result means the store purchase could not be started, so the listener above
        // never runs and this call ends the flow.
        if (!started) {
            // statusをエラー状態にセットしてから、クライアントへ通知する。
            finishWithError(1, ErrorCode.STORE_SERVER_ERROR);
        }
    }

    /**
     * Updates the server transaction with recoveryAction. The local record is removed only when
     * updateTransaction reports true. After that the lock is released and errorCode is reported,
     * whether or not the update worked.
     */
    private void finishWithError(final int recoveryAction, final ErrorCode errorCode) {
        // サーバ側のトランザクションを更新してからエラーを通知する。
        updateTransaction(billingHelper, transaction.productId, transaction.transactionId,
                recoveryAction, new PaymentManager.FlagCallback() {

                    @Override
                    public void onResult(final boolean success) {
                        // updateTransaction also reports true for invalid-receipt style errors, so
                        // those remove the local record too.
                        if (success) {
                            // transaction が close された状態
                            billingHelper.removeTransaction(transaction.productId);
                        }

                        releaseLock();
                        ErrorDispatcher.reportError(callback, errorCode, null);
                    }
                });
    }

    /**
     * Builds {"iab":{"signature":...,"receipt":...,"platform_price":...}} and posts it for
     * transactionId. On a server success it removes the local record, consumes the purchase and
     * only then passes the body to callback.
     */
    static void closeTransaction(final PaymentManager billingHelper, final int productId,
            final String transactionId,
            final Integer platformPrice, final Purchase purchase,
            final ResponseCallback callback) {
        SakashoSystem.getLogger().d(TAG, "begin close");

        final JSONObject json = new JSONObject();
        try {
            JSONObject purchaseJson = new JSONObject();
            purchaseJson.put("signature", purchase.signature);
            purchaseJson.put("receipt", purchase.receipt);
            // The key is first set to JSON null so it is present even when platformPrice is null;
            // a non-null price then replaces it, e.g. 120 gives "platform_price":120.
            purchaseJson.put("platform_price", JSONObject.NULL);
            if (platformPrice != null) {
                purchaseJson.put("platform_price", platformPrice.longValue());
            }
            json.put("iab", purchaseJson);
        } catch (JSONException e) {
            SakashoSystem.getLogger().e(TAG, "Can't happen!: purchase json=" +
                    purchase.receipt);
            // No request is sent in this case; the error goes straight to callback.
            ErrorDispatcher.reportError(callback, "Can't build json object: " + e.getMessage());
            return;
        }

        billingHelper.postTransactionById(transactionId, json.toString(),
                new ResponseCallback() {
                    @Override
                    public void onSuccess(final byte[] body) {
                        SakashoSystem.getLogger().d(TAG, "close() succeed");
                        SakashoSystem.getLogger().d(TAG, "Transaction closed, now consume the purchase");
                        // The local record is removed before consuming. consumePurchase always
                        // signals completion, so callback runs whether or not the consume worked.
                        billingHelper.removeTransaction(productId);
                        consumePurchase(billingHelper, purchase, new PaymentManager.ConsumeCallback() {
                            @Override
                            public void onComplete() {
                                if (callback != null) {
                                    callback.onSuccess(body);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(final int responseCode, final String errorCode,
                            final byte[] body) {
                        final String errorCodeFixed =
                                ResponseErrorParser.extractErrorCode(errorCode, body);
                        SakashoSystem.getLogger().e(TAG,
                                "Error occured while closing transaction: (" + responseCode + ") " +
                                errorCodeFixed);

                        // Invalid receipt, missing transaction and invalid transaction are treated
                        // as finished: the record is removed and the purchase consumed, but
                        // callback still gets the error.
                        if (isInvalidReceiptError(errorCodeFixed)) {
                            SakashoSystem.getLogger().e(TAG,
                                    "Receipt invalid in server, consume the purchase");
                            // レシートが不正な場合もトランザクションを削除して消費する
                            billingHelper.removeTransaction(productId);
                            consumePurchase(billingHelper, purchase, new PaymentManager.ConsumeCallback() {
                                @Override
                                public void onComplete() {
                                    if (callback != null) {
                                        callback.onError(responseCode, errorCodeFixed, body);
                                    }
                                }
                            });
                        } else if (callback != null) {
                            // Any other close error leaves both the local record and the store
                            // purchase untouched, so recoverPendingPurchases can see them again.
                            callback.onError(responseCode, errorCodeFixed, body);
                        }
                    }
                });
    }

    /**
     * Compares against each code's getName; a null name matches none of the three and returns
     * false.
     */
    static boolean isUserLimitError(String errorCodeName) {
        return ((ErrorCode.EXCEEDED_PRODUCT_QUANTITY_LIMIT.getName().equals(errorCodeName)) ||
                (ErrorCode.PLAYER_AGE_UNKNOWN.getName().equals(errorCodeName)) ||
                (ErrorCode.MONTHLY_TOTAL_AMOUNT_OVER.getName().equals(errorCodeName)));
    }

    /**
     * These are the server errors treated as a finished transaction by updateTransaction and
     * closeTransaction.
     */
    static boolean isInvalidReceiptError(String errorCodeName) {
        return ((ErrorCode.PLATFORM_RECEIPT_INVALID.getName().equals(errorCodeName)) ||
                (ErrorCode.TRANSACTION_NOT_FOUND.getName().equals(errorCodeName)) ||
                (ErrorCode.TRANSACTION_INVALID.getName().equals(errorCodeName)));
    }

    /**
     * callback is called without a null check and receives onComplete exactly once on every path:
     * after the consume result, whatever it is, or at once if the consume cannot start.
     */
    static void consumePurchase(final PaymentManager billingHelper, final Purchase purchase,
            final PaymentManager.ConsumeCallback callback) {
        SakashoSystem.getLogger().d(TAG, "consume(" + purchase + ")");

        if (!billingHelper.consumePurchase(purchase, new BillingClient.ConsumeListener() {
            @Override
            public void onConsumeFinished(final Purchase purchase, final IabResult result) {
                SakashoSystem.getLogger().d(TAG, "Consumption finished. Purchase: " + purchase +
                        ", result: " + result);

                // 消費の結果に関わらず完了を通知する。
                if (result.isSuccess()) {
                    SakashoSystem.getLogger().d(TAG,
                            "Consuming was succeed. Notify UI and release lock.");
                    callback.onComplete();
                } else if (result.responseCode == 8) {
                    SakashoSystem.getLogger().e(TAG,
                            "Purchase doesn't found. Notify UI and release lock.");
                    callback.onComplete();
                } else {
                    SakashoSystem.getLogger().e(TAG, "Failed to consume purchase.");
                    callback.onComplete();
                }
            }
        })) {
            // 消費を開始できなかった場合も完了を通知する
            SakashoSystem.getLogger().e(TAG, "Failed to consume purchase.");
            callback.onComplete();
        }
    }

    /**
     * Turns the server reply into a boolean for callback: success gives true, the three
     * invalid-receipt style errors also give true, and every other error gives false. callback
     * must not be null.
     */
    static void updateTransaction(final PaymentManager billingHelper,
            final Integer productId, final String transactionId,
            final int recoveryAction, final PaymentManager.FlagCallback callback) {
        SakashoSystem.getLogger().d(TAG, "calling updateTransaction(" + productId + ", " +
                transactionId + ", " + recoveryAction + ")");

        billingHelper.updateTransaction(productId, transactionId, recoveryAction,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(final byte[] body) {
                        SakashoSystem.getLogger().d(TAG, "updateTransaction(" + recoveryAction +
                                ") successed");

                        callback.onResult(true);
                    }

                    @Override
                    public void onError(final int responseCode, final String errorCode,
                            final byte[] body) {
                        final String errorCodeFixed =
                                ResponseErrorParser.extractErrorCode(errorCode, body);
                        SakashoSystem.getLogger().e(TAG, "updateTransaction(" + recoveryAction +
                                ") failed: (" + responseCode + ", " + errorCodeFixed + ")");

                        if (isInvalidReceiptError(errorCodeFixed)) {
                            // onSuccess時と同様に扱う
                            callback.onResult(true);
                        } else {
                            // それ以外はトランザクションを残したままにする
                            callback.onResult(false);
                        }
                    }
                });
    }

    /**
     * Synchronized on the class, like releaseLock, so the check and the set happen together. flow
     * may be null; recovery locks that way.
     */
    private static synchronized boolean tryAcquireLock(PurchaseFlow flow) {
        if (purchaseInProgress) {
            SakashoSystem.getLogger().e(TAG, "Other purchase flow is already in progress");

            return false;
        } else {
            SakashoSystem.getLogger().d(TAG, "Purchase flow lock was acquired!");

            purchaseInProgress = true;
            pendingPurchase = flow;
            return true;
        }
    }

    synchronized static void releaseLock() {
        SakashoSystem.getLogger().d(TAG, "Released purchase flow lock!");

        // Calling this while nothing is held only clears fields that are already clear.
        purchaseInProgress = false;
        pendingPurchase = null;
        // The activity is finished once and cleared, so a second release does not finish it again.
        if (activity != null) {
            activity.finish();
            activity = null;
        }
    }

    /**
     * Holds the purchase lock with a null flow and queries the store inventory. It runs one
     * TransactionRestoreTask per local transaction and one per owned SKU that has no local transaction.
     * The results are reported once as {"success":[...],"error":[...]}.
     */
    public static void recoverPendingPurchases(final PaymentManager billingHelper,
            final ResponseCallback callback) {
        // Reports one result through callback, or one error when the lock, the public key or the
        // inventory query fails.
        SakashoSystem.getLogger().e(TAG, "recoverPendingPurchases");

        // 購入と同じようにロックをかける。
        if (!PurchaseFlow.tryAcquireLock(null)) {
            ErrorDispatcher.reportError(callback, ErrorCode.ANOTHER_PROCESS_IN_PROGRESS, null);
            return;
        }

        // The key check runs after locking, so this path has to release the lock itself.
        if (billingHelper.getIabPublicKey() == null) {
            // 課金の前提となる公開鍵がnullだとエラー。
            releaseLock();
            ErrorDispatcher.reportError(callback, ErrorCode.IAB_APP_PUBLIC_KEY_NOT_FOUND, null);
            return;
        }

        // Loaded before the inventory query, so the listener works on this snapshot of the local
        // transactions.
        final List<PaymentManager.TransactionInfo> transactions =
                PaymentManager.loadTransactions();

        SakashoSystem.getLogger().e(TAG, "Start querying inventories");

        // 購入済みの情報をGoogle側から全て取得する。
        if (!billingHelper.queryInventory(
                new BillingClient.InventoryListener() {
                    @Override
                    public void onQueryInventoryFinished(final IabResult billingResult, ProductInventory inventory) {
                        SakashoSystem.getLogger().e(TAG, "begin onInventoryResult");

                        // A failed inventory query ends recovery before any task is built; local
                        // records are left as they are.
                        if (billingResult.isFailure()) {
                            SakashoSystem.getLogger().e(TAG, "Failed to query inventory: " +
                                    billingResult);
                            PurchaseFlow.releaseLock();
                            ErrorDispatcher.reportError(callback, ErrorCode.STORE_SERVER_ERROR, null);
                        } else {
                            SakashoSystem.getLogger().e(TAG, "Query inventory was successful, now going to process");

                            // The rest of the work is posted to the main handler instead of
                            // running inside the inventory listener.
                            SakashoSystem.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    SakashoSystem.getLogger().e(TAG, "begin run");

                                    // Runs once when the task chain ends, and builds the success
                                    // and error arrays from the finished tasks.
                                    TransactionRestoreTask.ListCallback l =
                                            new TransactionRestoreTask.ListCallback() {
                                        @Override
                                        public void onResult(
                                                final List<TransactionRestoreTask> pendings) {
                                            SakashoSystem.getLogger().e(TAG, "begin onRecoveryEnd");

                                            final JSONArray success = new JSONArray();
                                            final JSONArray error =
                                                    new JSONArray();
                                            for (TransactionRestoreTask pending : pendings) {
                                                final PaymentManager.TransactionInfo info = pending.getPurchaseInfo();
                                                // Tasks that report no purchase info appear in
                                                // neither array, and their local records are not
                                                // touched here.
                                                if (info == null) {
                                                    continue;
                                                }

                                                // A successful task removes its local record even if
                                                // its response cannot be reported. An entry looks
                                                // like {"product_id":42,"response":{...}}, and the
                                                // response text must parse as a JSON object or the
                                                // entry is skipped.
                                                if (pending.isSucceeded()) {
                                                    billingHelper.removeTransaction(info.productId);

                                                    final String responseJson =
                                                            pending.getResponseJson();
                                                    if (responseJson != null) {
                                                        final JSONObject json =
                                                                new JSONObject();
                                                        try {
                                                            json.put("product_id",
                                                                    info.productId);
                                                            json.put("response",
                                                                    new JSONObject(responseJson));
                                                            success.put(json);
                                                        } catch (final JSONException e) {
                                                            SakashoSystem.getLogger().e(TAG,
                                                                    "[SKIP] Can't put into successed json: product_id=" +
                                                                    info.productId +
                                                                    ", platform_product_id=" +
                                                                    pending.getPayload() +
                                                                    ", responseJson=" +
                                                                    responseJson);
                                                        }
                                                    } else {
                                                        // The local record is already removed here, but the
                                                        // product is reported in neither array.
                                                        SakashoSystem.getLogger().e(TAG,
                                                                "responseJson is null: product_id=" +
                                                                    info.productId);
                                                    }
                                                } else {
                                                    // A failed task keeps its local record and adds an
                                                    // entry such as
                                                    // {"product_id":42,"recovery_error_code":...}.
                                                    final JSONObject json =
                                                            new JSONObject();
                                                    try {
                                                        json.put("product_id", info.productId);
                                                        json.put("recovery_error_code",
                                                                pending.getErrorCode());
                                                        error.put(json);
                                                    } catch (final JSONException e) {
                                                        SakashoSystem.getLogger().e(TAG,
                                                                "[SKIP] Can't put into failed json: product_id=" +
                                                                info.productId +
                                                                ", platform_product_id=" +
                                                                pending.getPayload() +
                                                                ", error_code=" +
                                                                pending.getErrorCode());
                                                    }
                                                }
                                            }

                                            // The lock is released before the callback, so the
                                            // caller may start a new purchase from inside it.
                                            releaseLock();

                                            // 結果をまとめて1回だけコールバックする
                                            if (callback != null) {
                                                try {
                                                    final JSONObject json = new JSONObject();
                                                    json.put("success", success);
                                                    json.put("error", error);
                                                    // The caller gets the UTF-8 bytes of
                                                    // {"success":[...],"error":[...]}; with no tasks
                                                    // both arrays are empty.
                                                    callback.onSuccess(
                                                            BodyDecoder.encodeUtf8(json.toString()));
                                                } catch (JSONException e) {
                                                    SakashoSystem.getLogger().e(TAG,
                                                            "Can't build response json: success = [ " + success +
                                                            " ], error = [ " + error + " ]");
                                                    ErrorDispatcher.reportError(callback,
                                                            ErrorCode.RECOVERY_ERROR, null);
                                                }
                                            }
                                        }
                                    };

                                    /*
                                     * 各トランザクションに対応するPurchaseの処理はPendingPurchaseが行う。
                                     * 対応するpurchaseがnullの場合もそのまま処理に渡す。
                                     */
                                    TransactionRestoreTask first = null;
                                    // A mutable copy of the inventory's SKU keys. Removing matched
                                    // ids below leaves only the owned SKUs that have no local
                                    // transaction.
                                    final Set<String> skusList =
                                            new HashSet<>(new ArrayList<>(inventory.skuDetailsMap.keySet()));

                                    SakashoSystem.getLogger().e(TAG,
                                            "Query inventory was successful, now going to recover or finish the all transactions");

                                    // One task is built per local transaction. Its purchase is
                                    // null when the inventory holds nothing for that platform
                                    // product id.
                                    for (PaymentManager.TransactionInfo info : transactions) {
                                        final Purchase purchase =
                                                inventory.getPurchase(info.platformProductId);
                                        SakashoSystem.getLogger().d(TAG, "Transaction: " + info +
                                                ", purchase: " + purchase);

                                        // Each TransactionRestoreTask is built with the previously
                                        // created one, and run is called only on the last one
                                        // created.
                                        final TransactionRestoreTask pending =
                                                new TransactionRestoreTask(billingHelper, info,
                                                        purchase, l, first);
                                        first = pending;

                                        // A matched SKU must not get a second TransactionRestoreTask in
                                        // the loop below.
                                        skusList.remove(info.platformProductId);
                                    }

                                    SakashoSystem.getLogger().e(TAG,
                                            "Verify all purchased items are appended into pending purchased item list");

                                    // ローカルにトランザクションが残っていない購入済みアイテムも処理する。
                                    for (String sku : skusList) {
                                        // Each remaining SKU gets a task with null transaction
                                        // info and the inventory's purchase for that SKU.
                                        SakashoSystem.getLogger().d(TAG, "SKU: " + sku);

                                        final Purchase purchase = inventory.getPurchase(sku);
                                        final TransactionRestoreTask pending =
                                                new TransactionRestoreTask(billingHelper, null, purchase,
                                                        l, first);
                                        first = pending;
                                    }

                                    // No local transactions and no owned SKUs: the list callback
                                    // runs at once with an empty list, giving
                                    // {"success":[],"error":[]}.
                                    if (first == null) {
                                        l.onResult(Collections.<TransactionRestoreTask>emptyList());
                                    } else {
                                        // The task run first is the one built last: the last
                                        // leftover SKU's, or else the last transaction's.
                                        first.run();
                                    }
                                }
                            });
                        }
                    }
                }
        )) {
            // Reached only when the inventory query could not be started; the listener above never
            // runs.
            PurchaseFlow.releaseLock();
            ErrorDispatcher.reportError(callback, ErrorCode.STORE_SERVER_ERROR, null);
        }
    }

}
