package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: the original purchase JSON (receipt) and its signature.
 */
public final class Purchase {
    final String itemType;
    final String sku;
    /** The SKU, as the restore tasks report it. */
    final String payload;
    final String token;
    final String developerPayload;
    final String receipt;
    final String signature;

    public Purchase(String itemType, String receipt, String signature) throws JSONException {
        this.itemType = itemType;
        this.receipt = receipt;
        this.signature = signature;
        JSONObject o = new JSONObject(receipt);
        this.sku = o.optString("productId");
        this.payload = sku;
        this.token = o.optString("token", o.optString("purchaseToken"));
        this.developerPayload = o.optString("developerPayload");
    }

    @Override
    public String toString() {
        return "Purchase(type:" + itemType + "):" + receipt;
    }
}
