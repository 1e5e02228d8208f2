/*
 * Runs a purchase in the Mobage environment in three steps. It posts the product and quantity to
 * create a server transaction and reads transaction_id from the reply. It then hands that ID to
 * Debit.continueTransaction for the purchase dialog, and on success confirms it with a PUT to the
 * transaction path. On cancel or error it asks Debit to cancel the transaction and reports a
 * purchase error code. transactionId is set by the first response and read by the Debit callbacks.
 */
package unnamed;

import com.mobage.android.bank.Debit;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mobage 環境でのアイテム購入フロー
 * This class describes the item purchase flow in the Mobage environment
 */
public class ProductPurchase {
    static String tag = ProductPurchase.class.getSimpleName();
    /**
     * コンストラクタ
     * Constructor
     * @param productId アイテムID  / the item ID
     * @param quantity 数量  / the quantity
     * @param callback レスポンスコールバック / the response callback
     */
    public ProductPurchase(int productId, int quantity, ResponseCallback callback){
        mProductId = productId;
        mQuantity = quantity;
        this.callback = callback;
    }

    /**
     * 購入処理を開始 / begin the purchase
     */
    public final void purchase(){
        JSONObject body = new JSONObject();
        try {
            body.put("product_id", mProductId);
            body.put("quantity", mQuantity);
        } catch (JSONException e) {
            // Only the message text reaches the caller, and no request is sent.
            ErrorDispatcher.reportError(callback, "Can't build json object: " + e.getMessage());
            return;
        }

        final String bodyStr = body.toString();
        ApiRequest request = new ApiRequest()
                .setPath("/v1/payment/transaction")
                .setMethod(ApiRequest.HttpMethod.POST)
                .setBody(new JsonRequestBody(bodyStr));

        ResponseCallback cb = new ResponseCallback() {
            @Override
            public void onSuccess(byte[] response) {
                // A reply that is not valid JSON is reported with its raw decoded text.
                final String result = BodyDecoder.decodeUtf8(response);
                try {
                    JSONObject json = new JSONObject(result);
                    // getString throws when the key is absent, so a reply without transaction_id
                    // ends on the error path and Debit is never started.
                    transactionId = json.getString("transaction_id");
                } catch (JSONException e) {
                    ErrorDispatcher.reportError(callback, "Can't parse response JSON: " + result);
                    return;
                }

                Debit.continueTransaction(transactionId, new Debit.OnProcessTransactionWithDialogComplete() {
                    @Override
                    public void onSuccess(Debit.Transaction transaction) {

                        // Only after Debit reports success is the server told to complete the
                        // transaction.
                        ApiRequest request = new ApiRequest().setPath("/v1/payment/transaction/" + transactionId)
                                .setMethod(ApiRequest.HttpMethod.PUT);
                        // The reply to the PUT, success or error, goes to the caller unchanged.
                        request.send(new ResponseCallback() {
                            @Override
                            public void onSuccess(byte[] response) {
                                callback.onSuccess(response);
                            }

                            @Override
                            public void onError(int code, String msg, byte[] body) {
                                callback.onError(code, msg, body);
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        // The Debit transaction is cancelled, but its result never changes what the
                        // caller receives.
                        if (transactionId != null) {
                            Debit.cancelTransaction(transactionId, new Debit.OnProcessTransactionComplete() {
                                @Override
                                public void onSuccess(Debit.Transaction transaction) {
                                }

                                @Override
                                public void onError(com.mobage.android.Error error) {
                                }
                            });
                        }
                        ErrorDispatcher.reportError(callback, ErrorCode.PURCHASING_CANCELLED, null);
                    }

                    // Failure of the Debit dialog itself, as opposed to the player cancelling it.
                    @Override
                    public void onError(com.mobage.android.Error error) {
                        if (transactionId != null) {
                            Debit.cancelTransaction(transactionId, new Debit.OnProcessTransactionComplete() {
                                @Override
                                public void onSuccess(Debit.Transaction transaction) {
                                }

                                @Override
                                public void onError(com.mobage.android.Error cancelError) {
                                }
                            });
                        }
                        // The Debit error is passed on, so the caller can see why the purchase
                        // failed.
                        MobageErrorDispatcher.reportError(callback, ErrorCode.PURCHASING_FAILED, error);
                    }
                });
            }

            @Override
            public void onError(int code, String errorJson, byte[] responseBody) {
                // Creating the transaction failed, so Debit was never involved and the server
                // error is forwarded as is.
                callback.onError(code, errorJson, responseBody);
            }
        };

        request.sendWrapped(cb);
    }

    private final int mProductId;
    private final int mQuantity;
    /**
     * Called directly on the success and server-error paths without a null check, so it must not
     * be null.
     */
    final ResponseCallback callback;
    /** トランザクションID */
    String transactionId;
}
