/*
 * Takes the server's product list response and returns it to the caller with store data filled in.
 * It collects each product's platform_product_id, asks the store for those SKU details, and
 * rewrites each matched product's name, description and price. Products the store does not return
 * are dropped, and the rest are sent on as a new UTF-8 body. Server errors pass through unchanged,
 * and any parse or store failure is reported through ErrorDispatcher.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getProductsから返されたレスポンスを編集してクライアントに返す。
 */
public class ReceiptHandler implements ResponseCallback {

    private static final String TAG = ReceiptHandler.class.getSimpleName();

    /**
     * Receives the rewritten body or the error. It may be null: direct calls on it are
     * null-checked, and the error paths pass it to ErrorDispatcher as is.
     */
    private ResponseCallback listener;

    public ReceiptHandler(ResponseCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void onSuccess(final byte[] bodyBytes) {
        final String body = BodyDecoder.decodeUtf8(bodyBytes);

        SakashoSystem.getLogger().d(TAG, "Raw JSON: " + body);

        try {
            final JSONObject json = new JSONObject(body);
            // The body must be a JSON object with a "products" array; otherwise the outer catch
            // reports INTERNAL_CLIENT_ERROR.
            final JSONArray products = json.getJSONArray("products");

            final int length = products.length();

            // With an empty array and a listener set, the original bytes are returned untouched
            // and the store is never queried.
            if (length == 0 && listener != null) {
                // 購入可能なアイテムが存在しないので、そのまま呼び出し元に返す。
                listener.onSuccess(bodyBytes);
                return;
            }

            final List<String> skusList = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                final JSONObject productJson = products.getJSONObject(i);
                final String platformProductId =
                        JsonUtils.getStringOrNull(productJson, "platform_product_id");
                // Products without an id are logged and left out of the query; the listener below
                // skips them as well, so they never reach the caller.
                if (platformProductId == null) {
                    SakashoSystem.getLogger().e(TAG, "platform_product_id is null: json=" +
                            productJson);
                } else {
                    skusList.add(platformProductId);
                }
            }

            // Runs later and edits the same product objects held in products, so the rewritten
            // json carries the store data.
            final BillingClient.SkuDetailsListener detailsListener = new BillingClient.SkuDetailsListener() {

                @Override
                public void onSkuDetailsResponse(IabResult billingResult, Map<String, SkuDetails> details) {
                    if (billingResult.isFailure()) {
                        SakashoSystem.getLogger().e(TAG, "getProducts() failed on querying sku details");
                        ErrorDispatcher.reportError(listener, ErrorCode.STORE_SERVER_ERROR, null);
                        return;
                    }
                    try {
                        final int length = products.length();
                        final JSONArray filteredProducts = new JSONArray();
                        // 取得できた SKU のみクライアントに送る。
                        for (int i = 0; i < length; i++) {
                            JSONObject productJson = products.getJSONObject(i);
                            final String platformProductId =
                                    JsonUtils.getStringOrNull(productJson, "platform_product_id");
                            if (platformProductId == null) {
                                continue;
                            }
                            // A product whose id is missing from the details map is dropped from
                            // the output.
                            final SkuDetails skuDetails = details.get(platformProductId);
                            if (skuDetails == null) {
                                SakashoSystem.getLogger().e(TAG,
                                        "[SKIP] Can't query product info from Google: " + platformProductId);
                                continue;
                            }

                            SakashoSystem.getLogger().d(TAG, "SkuDetails: " + skuDetails);
                            productJson.put("name", skuDetails.title);
                            productJson.put("description", skuDetails.description);
                            final int price = PaymentManager.parsePriceYen(skuDetails);
                            // The server's price is kept unless parsing gives a positive value.
                            // For example, a parsed 0 leaves the original "price".
                            if (price > 0) {
                                productJson.put("price", price);
                            } else {
                                SakashoSystem.getLogger().e(TAG, "Can't replace price: " + skuDetails);
                            }
                            filteredProducts.put(productJson);
                        }
                        // Only the "products" key is replaced, so any other top-level fields of
                        // the response are kept.
                        json.put("products", filteredProducts);

                        if (listener != null) {
                            SakashoSystem.getLogger().d(TAG, "Filtered JSON: " + json);

                            listener.onSuccess(BodyDecoder.encodeUtf8(json.toString()));
                        }
                    } catch (JSONException e) {
                        ErrorDispatcher.reportError(listener, ErrorCode.INTERNAL_CLIENT_ERROR, null);
                    }
                }

            };

            // A false return means the query never started, so the listener above never runs and
            // the error is reported here.
            if (!Payment.getStore().querySkuDetails(skusList, detailsListener)) {
                SakashoSystem.getLogger().e(TAG, "getProducts() failed on querying sku details");
                ErrorDispatcher.reportError(this.listener, ErrorCode.STORE_SERVER_ERROR, null);
            }

        } catch (JSONException e) {
            ErrorDispatcher.reportError(this.listener, ErrorCode.INTERNAL_CLIENT_ERROR, null);
        }
    }

    @Override
    public final void onError(final int responseCode, final String errorCode,
            final byte[] body) {
        // The server error is forwarded exactly as received; nothing is parsed or rewritten.
        if (this.listener != null) {
            this.listener.onError(responseCode, errorCode, body);
        }
    }

}
