/*
 * Holds one product listing parsed from a JSON string: the constructor reads every field at once
 * and keeps the raw text for toString. price is the display string and priceAmountMicros the
 * amount in millionths of a unit, which PaymentManager.parsePriceYen turns into whole yen.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product's listing details.
 */
public final class SkuDetails
{
    String              productId;
    String              type;
    public  String      price;
    public  String      priceCurrencyCode;
    public  long        priceAmountMicros;
    public  String      title;
    public  String      description;
    String              json;
    String              itemType;

    /**
     * Absent fields become empty strings or 0.
     */
    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        // itemType comes from the caller, not from the JSON.
        this.itemType = itemType;
        json = jsonSkuDetails;
        // Throws JSONException when the text is not a JSON object, before any listing field is
        // set.
        JSONObject o = new JSONObject(json);
        productId = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        priceAmountMicros = o.optLong("price_amount_micros");
        priceCurrencyCode = o.optString("price_currency_code");
        title = o.optString("title");
        description = o.optString("description");
    }

    @Override
    public final String toString() {
        return "SkuDetails:" + json;
    }
}
