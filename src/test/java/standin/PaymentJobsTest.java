package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import jp.obtarel.sakasho.api.SakashoLogger;
import jp.obtarel.sakasho.api.SakashoPayment;
import jp.obtarel.sakasho.api.SakashoSystem;
import jp.obtarel.sakasho.app.SakashoIabPurchasingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.PaymentManager;

@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest extends SdkTest {
    /**
     * Test code only: the store stand-in switched to paid. The buy intent is granted, and pay()
     * gives the store's answer signed with its own key; the purchase stays owned until it is consumed.
     */
    static final class PaidStore extends Store {
        /**
         * A fresh key pair for each store. The private half signs pay()'s data, and handOutKey
         * gives out only the public half. A store whose key is never handed out signs with a key
         * the SDK does not hold.
         */
        final KeyPair key;
        /**
         * Purchase JSON strings at the same indexes as their signatures. pay() appends to both
         * lists and consumePurchase removes the same index from both. The size numbers the next
         * order and token.
         */
        final List<String> owned = new ArrayList<String>();
        final List<String> signatures = new ArrayList<String>();
        /**
         * The sku and payload from the last getBuyIntent call, copied into pay()'s data so that
         * the purchase names what the SDK asked for.
         */
        private String sku;
        private String payload;

        PaidStore() throws Exception {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            key = generator.generateKeyPair();
        }

        /** Makes the server's next settings hand out this store's public key. */
        void handOutKey() throws Exception {
            // answerOnce covers only the next settings fetch, so this must run before the player
            // is made. paidStorePurchaseIsVerifiedClosedAndConsumed calls it before storePlayer
            // for that reason.
            GameServer.get().answerOnce("GET /v1/settings", 200, new JSONObject().put("android_gms_sender_id", "4242")
                    .put("android_game_base64_encoded_public_key", Base64.getEncoder().encodeToString(key.getPublic().getEncoded()))
                    .toString());
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            this.sku = sku;
            this.payload = developerPayload;
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            // The pending intent targets a plain action. Only its presence under BUY_INTENT
            // matters to the purchase flow here.
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("store.BUY"), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        /** The result that the store's buy screen gives once the user has paid. */
        Intent pay() throws Exception {
            // With owned empty this gives "order-0" and "token-0". After that purchase is
            // consumed, the size is 0 again, so the next pay() reuses both numbers.
            String data = new JSONObject().put("orderId", "order-" + owned.size()).put("packageName", "jp.mbga.a12019106.lite")
                    .put("productId", sku).put("purchaseState", 0).put("developerPayload", payload)
                    .put("purchaseToken", "token-" + owned.size()).toString();
            // The signature covers the UTF-8 bytes of this exact string. The same string goes into
            // the extras and into owned, so verification and getPurchases see identical text.
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(key.getPrivate());
            signer.update(data.getBytes(StandardCharsets.UTF_8));
            String signature = Base64.getEncoder().encodeToString(signer.sign());
            // The purchase is recorded before the SDK sees it. That is why getPurchases still
            // reports it if the close fails, and recovery depends on this.
            owned.add(data);
            signatures.add(signature);
            return new Intent().putExtra("RESPONSE_CODE", RESULT_OK).putExtra("INAPP_PURCHASE_DATA", data)
                    .putExtra("INAPP_DATA_SIGNATURE", signature);
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // The base store's answer is kept and its lists replaced with copies. Later changes to
            // owned therefore leave an answer already handed out unchanged.
            Bundle answer = super.getPurchases(apiVersion, packageName, type, continuationToken);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(owned));
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(signatures));
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            // A purchase is matched by searching its JSON text for "purchaseToken":"token-N". The
            // closing quote keeps "token-1" from matching "token-10". This relies on JSONObject
            // writing no space after the colon.
            for (int i = 0; i < owned.size(); i++) {
                if (owned.get(i).contains("\"purchaseToken\":\"" + purchaseToken + "\"")) {
                    owned.remove(i);
                    signatures.remove(i);
                    return RESULT_OK;
                }
            }
            // An unknown token removes nothing and returns 8 instead of RESULT_OK.
            return 8;
        }
    }

    /** The store's purchasing screen that the purchase started, once the app has started it. */
    private SakashoIabPurchasingActivity purchasingScreen(Object before) throws Exception {
        // Waits until the started activity differs from the one the caller captured before the
        // purchase, so that a screen left from an earlier purchase is not taken for the new one.
        // Callers must read CallDriver.started before making the call.
        CallDriver.settleUntil(() -> CallDriver.started != null && CallDriver.started != before);
        return (SakashoIabPurchasingActivity) CallDriver.started.get();
    }

    @Test
    public void mobageCoinProductsAndAPurchaseThatTheDebitDialogCancels() throws Exception {
        login();
        bridge("sakashoPaymentGetProductsInternal", 3, "{'currencyId':1,'productType':1,'page':1,'ipp':10}");
        // For currencyId 1 the product list goes to the v1 endpoint, without a currency_id
        // parameter.
        assertEquals("GET /v1/payment/products?page=1&ipp=10&lot=false", lastRequest());
        // The cancellation is reported only by printing to System.out, so that output is captured.
        // It is restored in finally, so a failed assertion still leaves later tests printing
        // normally.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            SakashoPayment.purchase(1, 1, ids -> answers.add("coins " + ids.length), () -> answers.add("coins cancel"),
                    fail("coins"));
            assertEquals("coins cancel", answer("coins"));
            assertTrue(bridge("sakashoPaymentPurchase", 4, "{'productId':1,'quantity':1,'currencyId':1}")
                    .contains("PURCHASING_CANCELLED"));
        } finally {
            System.setOut(out);
        }
        // Each of the two cancelled purchases posts its own transaction with the same body, which
        // makes the count 2.
        assertEquals(2, count("POST /v1/payment/transaction {\"product_id\":1,\"quantity\":1}"));
        assertTrue(printed.toString(), printed.toString().contains("[mobage] transaction tx-1 cancelled"));
    }

    @Test
    public void storeVirtualCurrencyAndLotProductsAndBalances() throws Exception {
        storePlayer();
        String products = bridge("sakashoPaymentGetProductsInternal", 2, "{'currencyId':2,'productType':1,'page':1,'ipp':10}");
        // currencyId 2 is sent as currency_id=3 on the v2 endpoint.
        assertEquals("GET /v2/payment/products?page=1&ipp=10&currency_id=3&lot=false", lastRequest());
        // The answer merges the store's name, description and price into each product. It leaves
        // out coin_gone, which the lot listing below still returns.
        assertTrue(products, products.contains("\"platform_product_id\":\"coin_100\",\"name\":\"Store coin_100\","
                + "\"description\":\"Store description of coin_100\",\"price\":120}]"));
        assertFalse(products, products.contains("coin_gone"));
        SakashoPayment.getLotProducts(100, 5, 1, 10, ok("lot"), fail("lot"));
        assertTrue(answer("lot").contains("coin_gone"));
        assertEquals("GET /v2/payment/products?page=1&ipp=10&currency_id=100&label=5&lot=true", lastRequest());
        bridge("sakashoPaymentGetLotBoxMaster", 3, "{'id':5,'round':2}");
        assertEquals("GET /v1/payment/lot_products/5/box_master?round=2", lastRequest());
        bridge("sakashoPaymentGetLotBoxForPlayer", 4, "{'id':5}");
        assertEquals("GET /v1/payment/lot_products/5/player_box", lastRequest());
        bridge("sakashoPaymentUpgradeLotBoxForPlayer", 5, "{'id':5}");
        assertTrue(lastRequest(), lastRequest().startsWith("PUT /v1/payment/lot_products/5/player_box/upgrade"));
        bridge("sakashoPaymentGetRemainingForCurrencyIds", 6, "{'ids':[2,100]}");
        assertEquals("GET /v2/virtual_currency/balances/2,100", lastRequest());
        // Currency 100 buys through the virtual currency endpoint and sends the id as
        // client_virtual_currency_id.
        bridge("sakashoPaymentPurchase", 7, "{'productId':7,'quantity':2,'currencyId':100}");
        assertEquals("POST /v2/virtual_currency {\"product_id\":7,\"quantity\":2,\"client_virtual_currency_id\":100}", lastRequest());
    }

    @Test
    public void storePurchaseRefusedByTheStoreIsCancelled() throws Exception {
        System.setProperty("sakasho.standin.debugBuild", "true");
        List<String> logged = new ArrayList<String>();
        storePlayer();
        // The logger collects both debug and error messages, so the check below passes whichever
        // level the SDK uses.
        SakashoSystem.setLogger(new SakashoLogger() {
            public void d(String tag, String msg) {
                logged.add(msg);
            }

            public void e(String tag, String msg) {
                logged.add(msg);
            }
        });
        // The base store refuses the buy, and the purchase ends as cancelled.
        assertTrue(bridge("sakashoPaymentPurchase", 2, "{'productId':1,'quantity':1,'currencyId':2}").contains("PURCHASING_CANCELLED"));
        // One product lookup, one transaction post carrying the store price and one PUT closing
        // tx-1 with action 0 are made. No pending transaction is left.
        assertEquals(1, count("GET /v2/payment/product/1?currency_id=3"));
        assertEquals(1, count("POST /v2/payment/transaction {\"product_id\":1,\"quantity\":1,\"price\":120}"));
        assertEquals(1, count("PUT /v2/payment/transaction/tx-1 {\"action\":0}"));
        assertTrue(PaymentManager.loadTransactions().isEmpty());
        assertTrue(logged.toString(), logged.contains("begin getPlatformProductId"));
    }

    @Test
    public void paidStorePurchaseIsVerifiedClosedAndConsumed() throws Exception {
        System.setProperty("sakasho.standin.debugBuild", "true");
        PaidStore store = new PaidStore();
        store.handOutKey();
        storePlayer();
        // The paid store is installed after the player exists and before the purchase starts.
        store.install();
        Object before = CallDriver.started;
        call("sakashoPaymentPurchase", 2, "{'productId':1,'quantity':1,'currencyId':2}");
        // The store's signed result comes back to the purchasing screen under request code 10001.
        purchasingScreen(before).onActivityResult(10001, Activity.RESULT_OK, store.pay());
        String answer = NativeLog.await("sendToPlatform(2, ");
        // The close of tx-1 carries the store price as platform_price. owned being empty
        // afterwards shows that the purchase was consumed.
        assertTrue(answer, answer.contains("\"method\":\"POST\",\"path\":\"\\/v2\\/payment\\/transaction\\/tx-1\""));
        assertTrue(answer, answer.contains("\"platform_price\":120"));
        assertTrue(store.owned.isEmpty());
        assertTrue(PaymentManager.loadTransactions().isEmpty());
        before = CallDriver.started;
        call("sakashoPaymentPurchase", 3, "{'productId':1,'quantity':1,'currencyId':2}");
        // This result, with code 1 and no data, brings no purchase. Pausing, stopping and
        // destroying the screen then makes the purchase end as PURCHASING_CANCELLED.
        purchasingScreen(before).onActivityResult(1, Activity.RESULT_OK, null);
        CallDriver.started.pause().stop().destroy();
        assertTrue(NativeLog.await("sendToPlatform(3, ").contains("PURCHASING_CANCELLED"));
        // Only one cancelling PUT on tx-1 is recorded across both purchases.
        assertEquals(1, count("PUT /v2/payment/transaction/tx-1 {\"action\":0}"));
    }

    @Test
    public void purchaseSignedWithAnotherKeyIsRefusedInADebugBuild() throws Exception {
        System.setProperty("sakasho.standin.debugBuild", "true");
        storePlayer();
        // handOutKey is never called, so the SDK holds a key other than this store's, and
        // verification of the signature fails.
        PaidStore store = new PaidStore();
        store.install();
        Object before = CallDriver.started;
        call("sakashoPaymentPurchase", 2, "{'productId':1,'quantity':1,'currencyId':2}");
        purchasingScreen(before).onActivityResult(10001, Activity.RESULT_OK, store.pay());
        // The refusal reaches native as status 511 with STORE_SERVER_ERROR, and tx-1 is never
        // closed on the server.
        assertEquals("[native] sendToPlatform(2, 511, \"{\"error_code\":\"STORE_SERVER_ERROR\"}\")",
                NativeLog.await("sendToPlatform(2, "));
        assertTrue(requests().stream().noneMatch(r -> r.startsWith("POST /v2/payment/transaction/tx-1")));
    }

    @Test
    public void pendingPurchasesAreRecovered() throws Exception {
        storePlayer();
        PaidStore store = new PaidStore();
        store.install();
        // The first close of tx-1 fails with 500. The purchase stays owned by the store and stored
        // as one pending transaction.
        GameServer.get().answerOnce("POST /v2/payment/transaction/tx-1", 500, "{\"error_code\":\"INTERNAL_SERVER_ERROR\"}");
        Object before = CallDriver.started;
        call("sakashoPaymentPurchase", 2, "{'productId':1,'quantity':1,'currencyId':2}");
        purchasingScreen(before).onActivityResult(10001, Activity.RESULT_OK, store.pay());
        assertTrue(NativeLog.await("sendToPlatform(2, ").contains("INTERNAL_SERVER_ERROR"));
        assertEquals(1, PaymentManager.loadTransactions().size());
        // Recovery closes the stored transaction again and lists it under success with an empty
        // error list. It then consumes it, leaving nothing stored or owned.
        SakashoPayment.runRecoveryProcess(ok("recovery"), fail("recovery"));
        String answer = answer("recovery");
        assertTrue(answer, answer.startsWith("recovery {\"success\":[{\"product_id\":1,\"response\":{\"method\":\"POST\""));
        assertTrue(answer, answer.endsWith("\"error\":[]}"));
        assertTrue(store.owned.isEmpty());
        assertTrue(PaymentManager.loadTransactions().isEmpty());
    }

    @Test
    public void purchaseLockKeyAndDroppedTransactions() throws Exception {
        relaunchWithoutMobage();
        // No player exists yet, so no settings have supplied a public key and the purchase is
        // refused before any transaction.
        assertTrue(bridge("sakashoPaymentPurchase", 2, "{'productId':1,'quantity':1,'currencyId':2}")
                .contains("IAB_APP_PUBLIC_KEY_NOT_FOUND"));
        bridge("sakashoUserTokenCreatePlayer", 3, "{}");
        // The server's 400 error passes through to native, and nothing is stored for the refused
        // transaction.
        GameServer.get().answerOnce("POST /v2/payment/transaction", 400, "{\"error_code\":\"EXCEEDED_PRODUCT_QUANTITY_LIMIT\"}");
        assertTrue(bridge("sakashoPaymentPurchase", 4, "{'productId':1,'quantity':1,'currencyId':2}")
                .contains("EXCEEDED_PRODUCT_QUANTITY_LIMIT"));
        assertTrue(PaymentManager.loadTransactions().isEmpty());
        SakashoPayment.purchase(1, 1, SakashoPayment.CurrencyId.IN_APP, ok("first"), fail("first"));
        // A second purchase started while the first still runs is refused with
        // ANOTHER_PROCESS_IN_PROGRESS. The first ends cancelled because the base store refuses the
        // buy.
        SakashoPayment.purchase(1, 1, SakashoPayment.CurrencyId.IN_APP, ok("second"), fail("second"));
        assertTrue(answer("second"), answer("second").contains("ANOTHER_PROCESS_IN_PROGRESS"));
        assertTrue(answer("first"), answer("first").contains("PURCHASING_CANCELLED"));
    }
}
