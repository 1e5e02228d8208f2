/*
 * Drives the store's in-app billing service. SetupConnection receives the bound service, stores it
 * in the shared service field and sets setupDone when in-app items are supported.
 * launchPurchaseFlow starts the store's buy activity, and handleActivityResult turns its result
 * into a Purchase for the stored listener. ConsumeTask, InventoryTask and SkuDetailsTask are
 * Runnables: each calls the service synchronously on its own thread and posts every answer through
 * a given Handler. Every outcome is an IabResult holding either the service's response code or one
 * of the negative local codes. The service field must be set before any call, and once disposed is
 * set, checkNotDisposed throws.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONException;

/**
 * The SDK's client of the store's in-app billing service (API version 3).
 */
public final class BillingClient {
    private static final String TAG = BillingClient.class.getSimpleName();
    private static final int API_VERSION = 3;
    /**
     * The most SKU ids that querySkuDetailsNow sends in one getSkuDetails call.
     */
    private static final int SKU_BATCH_SIZE = 20;

    /**
     * The codes 0 and 1 come from the service. The negative codes are made locally, so local
     * failures never collide with service codes. A canceled activity is reported as USER_CANCELLED
     * (-1005), not as code 1.
     */
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int REMOTE_EXCEPTION = -1001;
    static final int BAD_RESPONSE = -1002;
    static final int VERIFICATION_FAILED = -1003;
    static final int SEND_INTENT_FAILED = -1004;
    static final int USER_CANCELLED = -1005;
    static final int UNKNOWN_PURCHASE_RESPONSE = -1006;
    static final int MISSING_TOKEN = -1007;

    /**
     * Holds the application context, not the one passed in.
     */
    Context context;
    ServiceConnection serviceConnection;
    /**
     * Null until SetupConnection connects, and null again after a disconnect; every service call
     * needs it set.
     */
    IInAppBillingService service;
    PurchaseListener purchaseListener;
    String publicKey;
    /**
     * Set true only when isBillingSupported answers RESULT_OK.
     */
    boolean setupDone;
    boolean disposed;
    /**
     * When true, handleActivityResult rejects a purchase whose signature fails, and InventoryTask
     * skips it.
     */
    boolean verifyEnabled = true;
    /**
     * Stored by launchPurchaseFlow so handleActivityResult can recognise its own result. Before
     * any launch it is 0, so a result with code 0 is claimed.
     */
    private int requestCode;
    private String purchasingItemType;
    /**
     * Holds only the name of the running operation, and is used only for the overlap log message.
     */
    private String asyncOperation;

    public BillingClient(Context context, String publicKey) {
        this.context = context.getApplicationContext();
        this.publicKey = publicKey;
    }

    public interface BillingSetupListener {
        void onSetupFinished(IabResult result);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface ConsumeListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(IabResult result, ProductInventory inventory);
    }

    public interface SkuDetailsListener {
        void onSkuDetailsResponse(IabResult result, Map<String, SkuDetails> details);
    }

    /**
     * Only the purchase entry points call this; the three task classes do not check it.
     */
    void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    void logDebug(String msg) {
        SakashoSystem.getLogger().d(TAG, msg);
    }

    /** Marks an operation as running; an overlap is only logged. */
    void flagStartAsync(String operation) {
        if (asyncOperation != null) {
            logDebug("Starting " + operation + " while " + asyncOperation + " is in progress.");
        }
        asyncOperation = operation;
    }

    /**
     * Clears the mark whatever name is passed.
     */
    void flagEndAsync(String operation) {
        asyncOperation = null;
    }

    /**
     * A missing RESPONSE_CODE, or a value that is not a Number, counts as RESULT_OK. A stored Long
     * 7 gives 7.
     */
    private static int getResponseCode(Bundle bundle) {
        Object code = bundle.get("RESPONSE_CODE");
        return (code instanceof Number) ? ((Number) code).intValue() : RESULT_OK;
    }

    private String packageName() {
        return context.getPackageName();
    }

    /**
     * A non-OK answer to getBuyIntent, and any send or remote failure, reaches the listener at
     * once with a null purchase, and no state is stored. On success, the request code, listener
     * and item type are stored for handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
            PurchaseListener listener, String extraData) {
        checkNotDisposed();
        try {
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, packageName(), sku, itemType, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response != RESULT_OK) {
                listener.onPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored before the activity starts, so a result that arrives at once can still be
            // matched.
            this.requestCode = requestCode;
            this.purchaseListener = listener;
            this.purchasingItemType = itemType;
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            listener.onPurchaseFinished(new IabResult(SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onPurchaseFinished(new IabResult(REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Returns false only for a different request code, so the caller can pass that result on. It
     * returns true for a matching code even when no listener is stored.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode) {
            return false;
        }
        checkNotDisposed();
        PurchaseListener listener = purchaseListener;
        if (listener == null) {
            return true;
        }
        // Checked first, so a canceled result is reported as USER_CANCELLED even when data is
        // null.
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished(new IabResult(USER_CANCELLED, "User canceled."), null);
        } else if (data == null) {
            listener.onPurchaseFinished(new IabResult(BAD_RESPONSE, "Null data in IAB result"), null);
        } else if (resultCode != Activity.RESULT_OK) {
            listener.onPurchaseFinished(new IabResult(UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        } else {
            // With no extras the empty Bundle gives RESULT_OK, so the purchase data and signature
            // checks below decide the result.
            int responseCode = getResponseCode(data.getExtras() != null ? data.getExtras() : new Bundle());
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (responseCode != RESULT_OK) {
                listener.onPurchaseFinished(new IabResult(responseCode, "Problem purchashing item."), null);
            } else if (purchaseData == null || signature == null) {
                listener.onPurchaseFinished(new IabResult(BAD_RESPONSE, "IAB returned null purchaseData or dataSignature"), null);
            } else if (verifyEnabled && !SignatureVerifier.verify(publicKey, purchaseData, signature)) {
                listener.onPurchaseFinished(new IabResult(VERIFICATION_FAILED, "Signature verification failed"), null);
            } else {
                try {
                    // The Purchase constructor parses the purchase JSON; a parse failure reports
                    // BAD_RESPONSE with a null purchase.
                    listener.onPurchaseFinished(new IabResult(RESULT_OK, "Success"),
                            new Purchase(purchasingItemType, purchaseData, signature));
                } catch (JSONException e) {
                    listener.onPurchaseFinished(new IabResult(BAD_RESPONSE, "Failed to parse purchase data."), null);
                }
            }
        }
        return true;
    }

    /**
     * Connects to the billing service and checks that in-app items are supported.
     */
    static final class SetupConnection implements ServiceConnection {
        private final BillingClient client;
        private final BillingSetupListener listener;

        SetupConnection(BillingClient client, BillingSetupListener listener) {
            this.client = client;
            this.listener = listener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // If the client is disposed before the connection arrives, the service is not stored
            // and the listener is never called.
            if (client.disposed) {
                return;
            }
            client.service = IInAppBillingService.Stub.asInterface(binder);
            IabResult result;
            try {
                // Support is checked only for in-app items; any other code, or a RemoteException,
                // leaves setupDone false.
                int response = client.service.isBillingSupported(API_VERSION, client.packageName(), "inapp");
                if (response == RESULT_OK) {
                    client.setupDone = true;
                    result = new IabResult(RESULT_OK, "Setup successful.");
                } else {
                    result = new IabResult(response, "Error checking for billing v3 support.");
                }
            } catch (RemoteException e) {
                result = new IabResult(REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
            }
            if (listener != null) {
                listener.onSetupFinished(result);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Calls made after this find the service field null.
            client.service = null;
        }
    }

    /**
     * Consumes each purchase and answers each through the handler; whenDone, if given, runs after
     * the last answer.
     */
    static final class ConsumeTask implements Runnable {
        private final BillingClient client;
        private final List<Purchase> purchases;
        private final ConsumeListener listener;
        private final Handler handler;
        private final Runnable whenDone;

        /**
         * Runs on whatever thread executes it. The handler decides which thread runs the listener
         * and whenDone.
         */
        ConsumeTask(BillingClient client, List<Purchase> purchases, ConsumeListener listener, Handler handler,
                Runnable whenDone) {
            this.client = client;
            this.purchases = purchases;
            this.listener = listener;
            this.handler = handler;
            this.whenDone = whenDone;
        }

        @Override
        public void run() {
            // Purchases are consumed in list order, and a failure does not stop the rest. With
            // three purchases where the middle token is empty, the answers are the service's code,
            // MISSING_TOKEN, then the service's code, followed by whenDone.
            for (final Purchase purchase : purchases) {
                IabResult result;
                // A null or empty token skips the service call for that purchase.
                if (purchase.token == null || purchase.token.isEmpty()) {
                    result = new IabResult(MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.sku);
                } else {
                    try {
                        int response = client.service.consumePurchase(API_VERSION, client.packageName(), purchase.token);
                        // Any non-zero service code is passed on as the result code.
                        result = new IabResult(response, response == RESULT_OK ? "Successful consume of sku " + purchase.sku
                                : "Error consuming sku " + purchase.sku);
                    } catch (RemoteException e) {
                        result = new IabResult(REMOTE_EXCEPTION, "Remote exception while consuming.");
                    }
                }
                // Copied into a final local so the posted runnable can capture it.
                final IabResult answer = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, answer);
                    }
                });
            }
            if (whenDone != null) {
                // Posted after every answer on the same handler, so whenDone runs after all the
                // listener calls.
                handler.post(whenDone);
            }
        }
    }

    /**
     * Reads the owned purchases page by page, then, if asked, the details of their SKUs.
     */
    static final class InventoryTask implements Runnable {
        private final BillingClient client;
        private final boolean querySkuDetails;
        private final List<String> moreSkus;
        private final InventoryListener listener;
        private final Handler handler;

        InventoryTask(BillingClient client, boolean querySkuDetails, List<String> moreSkus,
                InventoryListener listener, Handler handler) {
            this.client = client;
            this.querySkuDetails = querySkuDetails;
            this.moreSkus = moreSkus;
            this.listener = listener;
            this.handler = handler;
        }

        @Override
        public void run() {
            // The inventory is delivered even on failure, holding the items from the pages read
            // before the failure.
            final ProductInventory inventory = new ProductInventory();
            IabResult result = new IabResult(RESULT_OK, "Inventory refresh successful.");
            try {
                // The first request passes a null token. Each page's INAPP_CONTINUATION_TOKEN asks
                // for the next page, and a null or empty token ends the loop.
                String continuationToken = null;
                do {
                    Bundle owned = client.service.getPurchases(API_VERSION, client.packageName(), "inapp", continuationToken);
                    int response = getResponseCode(owned);
                    if (response != RESULT_OK) {
                        result = new IabResult(response, "Error refreshing inventory (querying owned items).");
                        // Leaves the page loop; the failed result also skips the SKU details step
                        // below.
                        break;
                    }
                    ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    // A page without INAPP_PURCHASE_DATA_LIST adds nothing. The signature list is
                    // read at the same index as the data list.
                    for (int i = 0; dataList != null && i < dataList.size(); i++) {
                        String signature = signatureList.get(i);
                        if (client.verifyEnabled && !SignatureVerifier.verify(client.publicKey, dataList.get(i), signature)) {
                            // A purchase whose signature fails is dropped and logged, and the
                            // query still succeeds.
                            client.logDebug("Purchase signature verification failed. Not adding item.");
                            continue;
                        }
                        Purchase purchase = new Purchase("inapp", dataList.get(i), signature);
                        // Keyed by sku, so a later purchase with the same sku replaces the earlier
                        // one.
                        inventory.purchaseMap.put(purchase.sku, purchase);
                    }
                    continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
                } while (continuationToken != null && !continuationToken.isEmpty());
                if (result.isSuccess() && querySkuDetails) {
                    // The owned skus plus moreSkus. A repeated sku is queried again, and its entry
                    // in the map is overwritten.
                    List<String> skus = new ArrayList<String>(inventory.purchaseMap.keySet());
                    if (moreSkus != null) {
                        skus.addAll(moreSkus);
                    }
                    // Writes straight into the inventory's skuDetailsMap, so batches read before a
                    // failing batch stay in it.
                    int response = client.querySkuDetailsNow("inapp", skus, inventory.skuDetailsMap);
                    if (response != RESULT_OK) {
                        result = new IabResult(response, "Error refreshing inventory (querying prices of items).");
                    }
                }
            } catch (RemoteException e) {
                // A RemoteException or JSONException at any point ends the whole run with that
                // code; the inventory keeps what was read so far.
                result = new IabResult(REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
            } catch (JSONException e) {
                result = new IabResult(BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
            }
            final IabResult answer = result;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onQueryInventoryFinished(answer, inventory);
                }
            });
        }
    }

    /**
     * Reads the details of the given SKUs, 20 at a time.
     */
    static final class SkuDetailsTask implements Runnable {
        private final BillingClient client;
        private final String itemType;
        private final List<String> skus;
        private final SkuDetailsListener listener;
        private final Handler handler;

        SkuDetailsTask(BillingClient client, String itemType, List<String> skus, SkuDetailsListener listener,
                Handler handler) {
            this.client = client;
            this.itemType = itemType;
            this.skus = skus;
            this.listener = listener;
            this.handler = handler;
        }

        @Override
        public void run() {
            // Delivered even on error, holding the entries from the batches that succeeded.
            final Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
            IabResult result;
            try {
                int response = client.querySkuDetailsNow(itemType, skus, details);
                result = new IabResult(response, response == RESULT_OK ? "Sku details query successful."
                        : "Error querying sku details.");
            } catch (RemoteException e) {
                result = new IabResult(REMOTE_EXCEPTION, "Remote exception while querying sku details.");
            } catch (JSONException e) {
                result = new IabResult(BAD_RESPONSE, "Error parsing JSON response while querying sku details.");
            }
            final IabResult answer = result;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSkuDetailsResponse(answer, details);
                }
            });
        }
    }

    /**
     * Runs synchronously on the calling thread and adds each detail to into, keyed by productId.
     * For 45 skus the batches are [0,20), [20,40) and [40,45). The first non-OK code is returned
     * at once, and earlier entries stay in into. An empty list makes no call and returns
     * RESULT_OK.
     */
    private int querySkuDetailsNow(String itemType, List<String> skus, Map<String, SkuDetails> into)
            throws RemoteException, JSONException {
        for (int start = 0; start < skus.size(); start += SKU_BATCH_SIZE) {
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST",
                    new ArrayList<String>(skus.subList(start, Math.min(start + SKU_BATCH_SIZE, skus.size()))));
            Bundle answer = service.getSkuDetails(API_VERSION, packageName(), itemType, query);
            int response = getResponseCode(answer);
            if (response != RESULT_OK) {
                return response;
            }
            // A missing DETAILS_LIST adds nothing for that batch; the loop goes on.
            ArrayList<String> list = answer.getStringArrayList("DETAILS_LIST");
            for (int i = 0; list != null && i < list.size(); i++) {
                SkuDetails skuDetails = new SkuDetails(itemType, list.get(i));
                into.put(skuDetails.productId, skuDetails);
            }
        }
        return RESULT_OK;
    }
}
