/*
 * Ties a BillingClient helper for in-app billing to the SDK's stored settings and payment
 * endpoints. The IAB public key and a JSON map of pending transactions live in SakashoSystem
 * preferences: the constructor reads the key, and the static transaction methods read and rewrite
 * that map, keyed by product id. Instance methods drive the helper: startSetup binds the billing
 * service once, launchPurchase and handleActivityResult are paired through request code 10001, the
 * query and consume calls start worker threads, and dispose unbinds and clears the helper's state.
 * Other static methods send transaction records to the server through ApiRequest.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.body.CookedRequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentManager {
    private static final String TAG = PaymentManager.class.getSimpleName();

    /**
     * Writes the same preference the constructor reads, so it only affects PaymentManager
     * instances created afterwards; a live helper's key is changed by setIabPublicKey2.
     */
    public static void setPublicKey(String pk) {
        SakashoSystem.savePreference("SAKASHO_PAYMENT_IAB_PUBLIC_KEY", pk);
    }

    public static String getPublicKey() {
        return SakashoSystem.getPreference("SAKASHO_PAYMENT_IAB_PUBLIC_KEY");
    }

    /**
     * Created in the constructor; dispose clears the helper's fields but keeps this reference.
     */
    private BillingClient iabHelper;

    public PaymentManager(Context context) {
        SakashoSystem.getLogger();
        this.iabHelper = new BillingClient(context,
                SakashoSystem.getPreference("SAKASHO_PAYMENT_IAB_PUBLIC_KEY"));
    }

    /**
     * Sets the helper's verifyEnabled flag after checkNotDisposed; does nothing when there is no
     * helper.
     */
    public final void setVerifyEnabled(boolean b) {
        if (this.iabHelper != null) {
            BillingClient iabHelper = this.iabHelper;
            iabHelper.checkNotDisposed();
            iabHelper.verifyEnabled = b;
        }
    }

    public final void startSetup(BillingClient.BillingSetupListener listener) {
        if (this.iabHelper != null) {
            BillingClient iabHelper = this.iabHelper;
            iabHelper.checkNotDisposed();
            // A second setup on the same helper is refused with an exception.
            if (iabHelper.setupDone) {
                throw new IllegalStateException("IAB helper is already set up.");
            }
            iabHelper.logDebug("Starting in-app billing setup.");
            // The connection is stored on the helper before binding so dispose can find it later
            // and unbind.
            iabHelper.serviceConnection = new BillingClient.SetupConnection(iabHelper, listener);
            // Bind only when the billing service exists on the device
            Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            intent.setPackage("com.android.vending");
            // queryIntentServices lists the services able to handle the intent; an empty list
            // means the store's billing service is not on the device, so instead of binding the
            // listener gets result code 3 with an unavailable message, and a null listener hears
            // nothing.
            if (!iabHelper.context.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
                iabHelper.context.bindService(intent, iabHelper.serviceConnection, Context.BIND_AUTO_CREATE);
            } else if (listener != null) {
                listener.onSetupFinished(new IabResult(3, "Billing service unavailable on device."));
            }
        }
    }

    /**
     * Changes only the live helper's key; the stored preference stays as it was, so new instances
     * still read the old value.
     */
    public final void setIabPublicKey2(String pubkey) {
        SakashoSystem.getLogger();

        if (iabHelper != null) {
            iabHelper.publicKey = pubkey;
        }
    }

    public final String getIabPublicKey() {
        return iabHelper == null ? null : iabHelper.publicKey;
    }

    /**
     * One pending purchase as written by saveTransaction and read back by loadTransactions.
     */
    public static final class TransactionInfo {
        public TransactionInfo() {
        }

        /**
         * The boxed platformPrice is unboxed into the int field on assignment.
         */
        public TransactionInfo(int productId, String transactionId, String platformProductId, Integer platformPrice,
                int recoveryAction) {
            this.productId = productId;
            this.transactionId = transactionId;
            this.platformProductId = platformProductId;
            this.platformPrice = platformPrice;
            this.recoveryAction = recoveryAction;
        }

        public int      productId;
        public String   transactionId;
        public String   platformProductId;
        public int      platformPrice;
        public int      recoveryAction;

        @Override
        public final String toString() {
            return "Transaction ["
                    + "productId=" + this.productId
                    + ", transactionId=" + this.transactionId
                    + ", platformProductId=" + this.platformProductId
                    + ", platformPrice=" + this.platformPrice
                    + ", recoveryAction=" + this.recoveryAction
                    + "]";
        }

        /**
         * Parses "productId:transactionId:platformPrice", e.g. "12:null:480" gives productId 12,
         * no transactionId and platformPrice 480; platformProductId and recoveryAction keep their
         * defaults. Returns null for null input, a missing first or second colon, or a non-numeric
         * first or last part.
         */
        public static TransactionInfo decode(String encoded) {
            if (encoded == null) {
                return null;
            }

            TransactionInfo info = new TransactionInfo();
            int indexOfColon = encoded.indexOf(":");
            if (indexOfColon < 0) {
                return null;
            }
            try {
                info.productId = Integer.parseInt(encoded.substring(0, indexOfColon));
            } catch (Throwable ignored) {
                return null;
            }

            int indexOfColonStart = indexOfColon + 1;
            indexOfColon = encoded.indexOf(":", indexOfColonStart);
            if (indexOfColon < 0) {
                return null;
            }
            String substring = encoded.substring(indexOfColonStart, indexOfColon);
            // The literal text "null" stands for an absent id, leaving the field null.
            if (!substring.equals("null")) {
                info.transactionId = substring;
            }

            // Everything after the second colon is parsed, so "12:a:4:5" fails on "4:5" and yields
            // null.
            substring = encoded.substring(indexOfColon + 1);
            try {
                info.platformPrice = Integer.parseInt(substring);
            } catch (Throwable ignored) {
                return null;
            }

            return info;
        }
    }


    /**
     * Save Transaction infomations.
     * @return true: saved, false: No need to save (Duplicate save, etc).
     */
    public static boolean saveTransaction(boolean updateAnyway, TransactionInfo transaction) {
        // Stored layout is {"transactions": {"<productId>": {transactionId?, platformProductId?,
        // platformPrice, recoveryAction}}}.
        String json = SakashoSystem.getPreference("SAKASHO_PAYMENT_TRANSACTION");

        JSONObject root = null;
        if (json != null) {
            try {
                // An unparsable stored value is dropped and a fresh root built below, so this save
                // overwrites it.
                root = new JSONObject(json);
            } catch (JSONException e) {
                // Unreadable data is replaced below.
            }
        }
        if (root == null) {
            root = new JSONObject();
        }
        JSONObject transactions = root.optJSONObject("transactions");
        if (transactions == null) {
            transactions = new JSONObject();
            try {
                root.put("transactions", transactions);
            } catch (JSONException e) {
                // canot happen
                return false;
            }
        }

        try {
            JSONObject entry = new JSONObject();
            if (transaction.transactionId != null) {
                entry.put("transactionId", transaction.transactionId);
            }
            if (transaction.platformProductId != null)
            {
                entry.put("platformProductId", transaction.platformProductId);
            }
            entry.put("platformPrice", transaction.platformPrice);
            entry.put("recoveryAction", transaction.recoveryAction);

            // The map key is the product id as text; with updateAnyway false an existing entry for
            // it makes this return false with nothing written, with true the entry is replaced.
            String key = String.valueOf(transaction.productId);
            if (!updateAnyway && transactions.has(key)) {
                return false;
            }
            // INFO: overwrite existing info
            transactions.put(key, entry);
        } catch (JSONException e) {
            // canot happen
            return false;
        }

        // The whole root is rewritten on every successful save.
        SakashoSystem.savePreference("SAKASHO_PAYMENT_TRANSACTION", root.toString());
        return true;
    }

    /**
     * Returns false only when the stored JSON cannot be parsed; it returns true when nothing is
     * stored, there is no map, or the id was absent.
     */
    public static boolean removeTransaction(int productId) {
        String json = SakashoSystem.getPreference("SAKASHO_PAYMENT_TRANSACTION");
        if (json != null) {
            JSONObject root;
            try {
                root = new JSONObject(json);
            } catch (JSONException e) {
                return false;
            }
            JSONObject transactions = root.optJSONObject("transactions");
            if (transactions != null) {
                transactions.remove(String.valueOf(productId));
                // Saves even when no entry matched the id.
                SakashoSystem.savePreference("SAKASHO_PAYMENT_TRANSACTION", root.toString());
            }
        }
        return true;
    }

    /**
     * Rebuilds TransactionInfo objects from the stored map; missing or unparsable data gives an
     * empty list rather than null.
     */
    public static List<TransactionInfo> loadTransactions() {
        String json = SakashoSystem.getPreference("SAKASHO_PAYMENT_TRANSACTION");
        if (json == null) {
            return Collections.emptyList();
        }

        JSONObject root;
        try {
            root = new JSONObject(json);
        } catch (JSONException e) {
            return Collections.emptyList();
        }
        JSONObject transactions = root.optJSONObject("transactions");
        if (transactions == null) {
            return Collections.emptyList();
        }

        List<TransactionInfo> ret = new ArrayList<>();
        for (Iterator<String> it = transactions.keys(); it.hasNext(); ) {
            String key = it.next();
            JSONObject entry = transactions.optJSONObject(key);
            if (entry == null) {
                // value is empty, cannot happen.
                continue;
            }
            // platformPrice is passed only when the entry has one.
            Integer platformPrice = entry.has("platformPrice") ? entry.optInt("platformPrice") : null;

            // Keys are written by saveTransaction as String.valueOf(productId), so parsing them
            // back gives the product id; a missing recoveryAction becomes 1.
            TransactionInfo ti = new TransactionInfo(Integer.parseInt(key),
                    JsonUtils.getStringOrDefault(entry, "transactionId", null),
                    JsonUtils.getStringOrDefault(entry, "platformProductId", null),
                    platformPrice,
                    entry.optInt("recoveryAction", 1));
            ret.add(ti);
        }
        return ret;
    }

    /**
     * Sends the path as given with ApiRequest's default method.
     */
    public static void fetchPath(String path, ResponseCallback callback) {
        ApiRequest req = new ApiRequest();
        req.setPath(path);
        req.sendWrapped(new CookedResponseDelegate(callback));
    }

    public interface ConsumeCallback {
        void onComplete();
    }

    /**
     * The JSON string is posted unchanged as the body.
     */
    public static void postTransaction(String json, ResponseCallback callback) {
        ApiRequest req = new ApiRequest();
        req.setPath("/v2/payment/transaction")
                .setMethod(ApiRequest.HttpMethod.POST)
                .setBody(new CookedRequestBody(json))
                .sendWrapped(new CookedResponseDelegate(callback));
    }

    /**
     * Launch purchase flow for an in-app item.
     *
     * @param activity The calling activity.
     * @param sku      The sku of the item to purchase.
     * @param listener The listener to notify after the purchase
     *                 attempt resolves
     */
    public final boolean launchPurchase(Activity activity, String sku,
            BillingClient.PurchaseListener listener, String sugnature) {
        // Uses request code 10001 and item type "inapp"; any Throwable from the helper is turned
        // into a false return.
        boolean ret = true;
        try {
            iabHelper.launchPurchaseFlow(activity, sku, "inapp", 10001, listener, sugnature);
        } catch (Throwable ignored) {
            ret = false;
        }
        return ret;
    }

    /**
     * Hands a cancelled result for the purchase request code to {@link #handleActivityResult}.
     */
    public final boolean handlePurchaseResult()
    {
        // Acts as if the activity reported RESULT_CANCELED with no Intent for the purchase request
        // code 10001.
        return handleActivityResult(10001, Activity.RESULT_CANCELED, null);
    }

    /**
     * Handles an activity result that's part of the purchase flow in in-app billing. If you
     * are calling {@link #launchPurchase}, then you must call this method from your
     * Activity's {@link Activity@onActivityResult} method. This method
     * MUST be called from the UI thread of the Activity.
     *
     * @param requestCode The requestCode as you received it.
     * @param resultCode  The resultCode as you received it.
     * @param data        The data (Intent) as you received it.
     * @return Returns true if the result was related to a purchase flow and was handled;
     * false if the result was not related to a purchase, in which case you
     * should handle it normally.
     */
    public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean ret = true;
        try {
            // Returns the helper's own answer; ret only matters when the helper throws, giving
            // false.
            return iabHelper.handleActivityResult(requestCode, resultCode, data);
        } catch (Throwable ignored) {
            ret = false;
        }
        return ret;
    }

    public interface FlagCallback {
        void onResult(boolean flag);
    }

    public static void postTransactionById(String transactionId, String json, ResponseCallback callback) {
        ApiRequest req = new ApiRequest();
        // The transaction id is URL-encoded so characters such as '/' cannot alter the path.
        req.setPath("/v2/payment/transaction/" + UrlEncoder.encode(transactionId))
                .setMethod(ApiRequest.HttpMethod.POST)
                .setBody(new CookedRequestBody(json))
                .sendWrapped(new CookedResponseDelegate(callback));
    }

    static boolean removeSavedTransactions() {
        // Deletes the whole transaction map at once; the result is whatever removePreference
        // reports.
        return SakashoSystem.removePreference("SAKASHO_PAYMENT_TRANSACTION");
    }

    /**
     * Returns whole yen, or 0 when neither the display price nor the micro amount yields one.
     */
    public static int parsePriceYen(SkuDetails skuDetails) {
        int price = 0;

        if (skuDetails != null) {
            String priceStr = skuDetails.price;
            if (priceStr != null && priceStr.startsWith("\uFFE5")) {
                StringBuilder filtered = new StringBuilder(priceStr.length());
                char ch;
                for (int i = 0; i < priceStr.length(); i++) {
                    ch = priceStr.charAt(i);
                    if ('0' <= ch && ch <= '9') {
                        filtered.append(ch);
                    }
                }

                try {
                    // Text with no digits gives an empty string and a number too long for int
                    // fails too; both are caught and leave price at 0.
                    price = Integer.parseInt(filtered.toString());
                } catch (Throwable ignored) {
                    // passthrough
                }
            }

            // Falls back to the micro amount only when the text gave nothing and the currency is
            // JPY.
            if (price == 0) {
                long microPrece = skuDetails.priceAmountMicros;
                String currencyCode = skuDetails.priceCurrencyCode;
                if (microPrece > 0 && "JPY".equals(currencyCode)) {
                    // Integer division drops fractions, so 480000000 micros gives 480.
                    price = (int) (microPrece / 1000 / 1000);
                }
            }
        }
        return price;
    }

    /**
     * Cleans up setup.
     */
    public final void dispose() {
        // Unbinding comes before the fields are cleared, since it needs both the context and the
        // connection.
        BillingClient iabHelper = this.iabHelper;
        iabHelper.logDebug("Disposing.");
        iabHelper.setupDone = false;
        if (iabHelper.serviceConnection != null) {
            iabHelper.logDebug("Unbinding from service.");
            if (iabHelper.context != null) {
                iabHelper.context.unbindService(iabHelper.serviceConnection);
            }
        }
        iabHelper.disposed = true;
        iabHelper.context = null;
        iabHelper.serviceConnection = null;
        iabHelper.service = null;
        iabHelper.purchaseListener = null;
    }

    /**
     * Both branches send the body {"action": action}: a known transaction id gives a PUT to its
     * transaction path, otherwise a DELETE to the product path.
     */
    public static void updateTransaction(int productId, String transactionId, int action, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("action", action);
        } catch (JSONException e) {
            // CANNOT HAPPEN
            ErrorDispatcher.reportError(callback, ErrorCode.INTERNAL_CLIENT_ERROR, null);
        }

        String path;
        ApiRequest.HttpMethod method;
        // E.g. productId 12 with a null id sends DELETE "/v2/payment/product_transaction/12".
        if (transactionId != null) {
            path = "/v2/payment/transaction/" + UrlEncoder.encode(transactionId);
            method = ApiRequest.HttpMethod.PUT;
        } else {
            path = "/v2/payment/product_transaction/" + productId;
            method = ApiRequest.HttpMethod.DELETE;
        }
        ApiRequest req = new ApiRequest();
        req.setPath(path)
                .setMethod(method)
                .setBody(new CookedRequestBody(json.toString()))
                .sendWrapped(new CookedResponseDelegate(callback));
    }

    /**
     * Asynchronous wrapper for making a consumption (also known as a
     * "one-time product.")
     *
     * @param itemInfo The PurchaseInfo that represents the item to consume.
     * @param listener The listener to notify when the consumption operation finishes.
     */
    public final boolean consumePurchase(Purchase itemInfo, BillingClient.ConsumeListener listener)
    {
        // Wraps the single purchase in a list and runs the consume on a new thread; new Handler()
        // binds to the calling thread's Looper and throws without one, which returns false here.
        boolean ret = true;
        try {
            iabHelper.checkNotDisposed();
            iabHelper.flagStartAsync("consume");
            List<Purchase> itemInfos = new ArrayList<>();
            itemInfos.add(itemInfo);
            Handler handler = new Handler();
            iabHelper.flagEndAsync("consume");
            new Thread(new BillingClient.ConsumeTask(iabHelper, itemInfos, listener, handler, null)).start();
        } catch (Throwable ignored) {
            ret = false;
        }
        return ret;
    }

    /**
     * Queries the inventory. This will query all owned items from the server, as well as
     * information on additional skus, if specified.
     *
     * @param listener Listener to notify when the inventory query operation completes.
     */
    public final boolean queryInventory(BillingClient.InventoryListener listener)
    {
        boolean ret = true;

        try {
            BillingClient iabHelper = this.iabHelper;
            Handler handler = new Handler();
            // Asks for SKU details as well, with no extra SKUs beyond the owned items.
            boolean querySkuDetails = true;

            List<String> moreSkusBundle = null;
            iabHelper.checkNotDisposed();
            iabHelper.flagStartAsync("queryInventory");
            iabHelper.flagEndAsync("refresh inventory");
            // The query runs on a new thread so the caller is not blocked; the handler is created
            // on the calling thread.
            new Thread(new BillingClient.InventoryTask(iabHelper, querySkuDetails, moreSkusBundle, listener, handler)).start();
        } catch (Throwable ignored) {
            ret = false;
        }

        return ret;
    }

    public final boolean querySkuDetails(List<String> productIds, BillingClient.SkuDetailsListener listener)
    {
        boolean ret = true;
        try {
            BillingClient iabHelper = this.iabHelper;
            Handler handler = new Handler();

            iabHelper.checkNotDisposed();
            iabHelper.flagStartAsync("querySkuDetails");
            iabHelper.flagEndAsync("querySkuDetails");
            // Queries details for the given ids as "inapp" items on a new thread.
            new Thread(new BillingClient.SkuDetailsTask(iabHelper, "inapp", productIds, listener, handler)).start();
        } catch (Throwable ignored) {
            ret = false;
        }
        return ret;
    }

    /**
     * Same request as fetchPath: the given string becomes the path with the default method.
     */
    public static void fetchUrl(String url, ResponseCallback callback) {
        ApiRequest req = new ApiRequest();
        req.setPath(url);
        req.sendWrapped(new CookedResponseDelegate(callback));
    }


}
