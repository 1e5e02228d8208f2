package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.body.CookedRequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アイテム購入フロー / item purchase flow (uses currency for api v2)
 */
public class CurrencyPurchase {
    /**
     * タグ  / tag
     */
    private static String tag = CurrencyPurchase.class.getSimpleName();

    /**
     * コンストラクタ
     * Constructor
     *
     * @param productId アイテムID  / the Item ID
     * @param quantity 数量 / quantity
     * @param currencyId currency ID
     * @param callback 実行結果のコールバック / the callback on the execution result
     */
    public CurrencyPurchase(int productId, int quantity, int currencyId,
                            ResponseCallback callback) {
        // Nothing is validated here; Payment passes only currency IDs of 100 and above.
        this.productId = productId;
        this.quantity = quantity;
        this.callback = callback;
        this.currencyId = currencyId;
    }

    /**
     * 取引を開始 / start the transaction
     */
    public final void execute() {

        // Example: product 10, quantity 2, currency 101 gives product_id 10, quantity 2,
        // client_virtual_currency_id 101.
        JSONObject body = new JSONObject();
        try {
            body.put("product_id", productId);
            body.put("quantity", quantity);
            body.put("client_virtual_currency_id", currencyId);
        } catch (JSONException e) {
            ErrorDispatcher.reportError(callback, e.getMessage());
            return;
        }

        ApiRequest request = new ApiRequest()
                .setPath("/v2/virtual_currency")
                .setMethod(ApiRequest.HttpMethod.POST)
                .setBody(new CookedRequestBody(body.toString()));
        // The server response goes straight to the caller through the cooked delegate, with no
        // confirmation step as in ProductPurchase.
        request.sendWrapped(new CookedResponseDelegate(callback));
    }

    /** 商品ID / Purchase Id */
    private final int productId;
    
    /** 数量 / quantity */
    private final int quantity;
    
    /** コールバック / callback */
    private final ResponseCallback callback;
    
    /** Currency Id */
    private final int currencyId;
}
