/*
 * Stand-in for the store's in-app billing service (package com.android.vending, billing API 3;
 * billing, not rebuilt): install() makes Robolectric's package manager resolve the billing BIND
 * intent and binds this service for it. Billing is supported, SKU details come in yen from a small
 * catalogue (coin_100 and coin_500; other SKUs are unknown to the store), nothing is owned, and a
 * consume succeeds. It answers unpaid: the buy intent is refused as cancelled by the user.
 */
package standin;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

public class Store extends IInAppBillingService.Stub {
    public static final String PACKAGE = "com.android.vending";
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_ITEM_UNAVAILABLE = 4;

    /** The store's catalogue: SKU to price in yen. */
    static final Map<String, Integer> CATALOGUE = new LinkedHashMap<String, Integer>();

    static {
        CATALOGUE.put("coin_100", 120);
        CATALOGUE.put("coin_500", 600);
    }

    /** Binds this service for the billing BIND intent. */
    public void install() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage(PACKAGE);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = PACKAGE;
        info.serviceInfo.name = PACKAGE + ".billing.InAppBillingService";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(PACKAGE, info.serviceInfo.name), this);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? RESULT_OK : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        try {
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                Integer price = CATALOGUE.get(sku);
                if (price != null) {
                    details.add(new JSONObject().put("productId", sku).put("type", type)
                            .put("price", "\uFFE5" + price).put("price_amount_micros", price * 1000000L)
                            .put("price_currency_code", "JPY").put("title", "Store " + sku)
                            .put("description", "Store description of " + sku).toString());
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", CATALOGUE.containsKey(sku) ? RESULT_USER_CANCELED : RESULT_ITEM_UNAVAILABLE);
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return RESULT_OK;
    }
}
