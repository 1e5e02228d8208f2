package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases that the store reports as owned, with the details of their SKUs.
 */
public final class ProductInventory {
    final Map<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();
    final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }
}
