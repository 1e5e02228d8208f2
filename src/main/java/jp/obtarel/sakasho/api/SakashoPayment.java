package jp.obtarel.sakasho.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.obtarel.sakasho.api.SakashoSystem.OnError;
import jp.obtarel.sakasho.api.SakashoSystem.OnSuccess;
import unnamed.ErrorCode;
import unnamed.Payment;
import unnamed.SuccessErrorCallbackAdapter;

/**
 * Provides methods for In-App purchase.
 *
 */
public class SakashoPayment {
	/**
	 * This receives the ids read from "inventory_ids" in the purchase response. An empty JSON
	 * array yields a zero-length array, not null.
	 */
	public interface OnPurchaseSuccess {
		public void onSuccess(int[] inventoryIds);
	}

	/**
	 * Only PURCHASING_CANCELLED leads here. Every other failure goes to OnError.
	 */
	public interface OnPurchaseCancel {
		public void onCancel();
	}

	/**
	 * Currency ID.
	 */
	public static class CurrencyId {
		/** Mobage coin */
		public static final int MOBACOIN = 1;
		/** In App Currency */
		public static final int IN_APP = 2;
	}

	/**
	 * Only static wrappers live here. Every call reaches Payment through a
	 * SuccessErrorCallbackAdapter.
	 */
	private SakashoPayment() { /* No Constructor */ }

	/**
	 * Purchase a product with Mobage coins.
	 *
	 * @param productId ID of the product which you would like to purchase.
	 * @param quantity quantity of the product.
	 * @param onSuccess callback method to be executed with the inventory IDs of the purchase.
	 * @param onCancel callback method to be executed when purchase is canceled.
	 * @param onError callback method to be executed when failed to purchase.
	 */
	public static void purchase(int productId, int quantity, final OnPurchaseSuccess onSuccess, OnPurchaseCancel onCancel, OnError onError) {
		// This overload always charges CurrencyId.MOBACOIN. It splits the raw callbacks into three
		// outcomes: parsed ids, cancel, or error.
		Payment.purchaseItem(productId, quantity, CurrencyId.MOBACOIN,
				new SuccessErrorCallbackAdapter(new OnSuccess() {
					@Override
					public void onSuccess(String response) {
						int[] inventoryIds;
						try {
							// A missing "inventory_ids" key, a non-JSON response, or a non-integer
							// element throws JSONException, which is handled below.
							JSONObject object = new JSONObject(response);
							JSONArray array = object.getJSONArray("inventory_ids");
							// The array is sized from the JSON array, so three ids give int[3],
							// filled in order.
							inventoryIds = new int[array.length()];
							for (int i = 0; i < inventoryIds.length; i++) {
								inventoryIds[i] = array.getInt(i);
							}
						} catch (JSONException e) {
							// A parse failure becomes INTERNAL_CLIENT_ERROR carrying the raw
							// response. The caller then sees an error, not a purchase with no ids.
							ErrorCode error = ErrorCode.INTERNAL_CLIENT_ERROR;
							onError.onError(
									SakashoError.build(error.getCode(), error.getName(),
											"Can't parse response JSON: " + response));
							// This return keeps onSuccess from running after onError. The compiler
							// also needs it, since inventoryIds is unassigned on this path.
							return;
						}
						onSuccess.onSuccess(inventoryIds);
					}
				}, new OnError() {
					@Override
					public void onError(SakashoError error) {
						// Only this code becomes a cancel. All other server and client errors are
						// passed to onError unchanged.
						if (error.getResponseCode() == ErrorCode.PURCHASING_CANCELLED.getCode()) {
							onCancel.onCancel();
						} else {
							onError.onError(error);
						}
					}
				}));
	}

	/**
	 * Get the products information.
	 *
	 * @param page page number to retrieve.
	 * @param perPage maximum numbers of records to retrieve.
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void getProducts(int page, int perPage, OnSuccess onSuccess, OnError onError) {
		// Type 1 with a null boxId, charged in MOBACOIN. The lot variants below use type 2.
		queryProductList(CurrencyId.MOBACOIN, null, 1,
				page, perPage, onSuccess, onError);
	}

	/**
	 * Get the products information included in the box.
	 *
	 * @param boxId box ID
	 * @param page page number to retrieve.
	 * @param perPage maximum numbers of records to retrieve per page.
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void getProducts(int boxId, int page, int perPage, OnSuccess onSuccess, OnError onError) {
		// boxId autoboxes to a non-null Integer. Currency is fixed to MOBACOIN.
		queryProductList(CurrencyId.MOBACOIN, boxId, 1,
				page, perPage, onSuccess, onError);
	}

	/**
	 * Get the lot box master.
	 *
	 * @param page page number to retrieve.
	 * @param perPage maximum numbers of records to retrieve per page.
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void getLotBoxMaster(int page, int perPage, OnSuccess onSuccess, OnError onError) {
		// page and perPage are forwarded as given, with no range check here.
		Payment.getBoxMaster(page, perPage,
				new SuccessErrorCallbackAdapter(onSuccess, onError));
	}

	/**
	 * Get the lot box of the player.
	 *
	 * @param boxId box ID
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void getLotBoxForPlayer(int boxId, OnSuccess onSuccess, OnError onError) {
		// The box id is forwarded unchanged, and the raw response goes to onSuccess.
		Payment.getPlayerBox(boxId,
				new SuccessErrorCallbackAdapter(onSuccess, onError));
	}

	/**
	 * Upgrade the lot box of the player.
	 *
	 * @param boxId box ID
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void upgradeLotBoxForPlayer(int boxId, OnSuccess onSuccess, OnError onError) {
		// The box id is forwarded unchanged. No local check is made before the upgrade request.
		Payment.upgradePlayerBox(boxId,
				new SuccessErrorCallbackAdapter(onSuccess, onError));
	}

	/**
	 * Get the lot products information.
	 *
	 * @param page page number to retrieve.
	 * @param perPage maximum numbers of records to retrieve per page.
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void getLotProducts(int page, int perPage, OnSuccess onSuccess, OnError onError) {
		// Type 2 marks lot products. The boxId here is null, as in getProducts(page, perPage).
		queryProductList(CurrencyId.MOBACOIN, null, 2,
				page, perPage, onSuccess, onError);
	}

	/**
	 * Get the lot products information included in the box.
	 *
	 * @param boxId box ID
	 * @param page page number to retrieve.
	 * @param perPage maximum numbers of records to retrieve per page.
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void getLotProducts(int boxId, int page, int perPage, OnSuccess onSuccess, OnError onError) {
		// Type 2 with a non-null boxId. Currency is fixed to MOBACOIN.
		queryProductList(CurrencyId.MOBACOIN, boxId, 2,
				page, perPage, onSuccess, onError);
	}

	// type: 1 for products, 2 for lot products
	private static void queryProductList(int currencyId, Integer boxId, int type, int page, int perPage, OnSuccess onSuccess, OnError onError) {
		// boxId may be null and is passed through unchanged. page and perPage are not
		// range-checked here.
		Payment.getProducts(currencyId, boxId, type, page, perPage,
				new SuccessErrorCallbackAdapter(onSuccess, onError));
	}

	/**
	 * Get the products information.
	 *
	 * @param currencyId currency ID
	 * @param boxId box ID
	 * @param page page number to retrieve.
	 * @param perPage maximum numbers of records to retrieve per page.
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void getProducts(int currencyId, Integer boxId, int page, int perPage, OnSuccess onSuccess, OnError onError) {
		// Any currency id may be used; it is not checked against CurrencyId. boxId may be null.
		queryProductList(currencyId, boxId, 1,
				page, perPage, onSuccess, onError);
	}

	/**
	 * Get the lot products information.
	 *
	 * @param currencyId currency ID
	 * @param boxId box ID
	 * @param page page number to retrieve.
	 * @param perPage maximum numbers of records to retrieve per page.
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void getLotProducts(int currencyId, Integer boxId, int page, int perPage, OnSuccess onSuccess, OnError onError) {
		// This is the lot-product counterpart of the overload above. Type 2 is used, and
		// currencyId and boxId are forwarded as given.
		queryProductList(currencyId, boxId, 2,
				page, perPage, onSuccess, onError);
	}

	/**
	 * Purchase a product with the given currency.
	 *
	 * @param productId ID of the product which you would like to purchase.
	 * @param quantity quantity of the product.
	 * @param currencyId currency ID
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void purchase(int productId, int quantity, int currencyId, OnSuccess onSuccess, OnError onError) {
		// Unlike the MOBACOIN overload, the raw response reaches onSuccess unparsed.
		// PURCHASING_CANCELLED arrives as an ordinary onError.
		Payment.purchaseItem(productId, quantity, currencyId,
				new SuccessErrorCallbackAdapter(onSuccess, onError));
	}

	/**
	 * Get the player's remaining virtual currency.
	 *
	 * @param currencyIds currency IDs
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void getRemainingForCurrencyIds(int currencyIds[], OnSuccess onSuccess, OnError onError) {
		// The currency id array is forwarded as given, with no check for empty or duplicate ids.
		Payment.getVirtualCurrencyBalances(currencyIds,
				new SuccessErrorCallbackAdapter(onSuccess, onError));
	}

	/**
	 * Run the recovery process for purchases.
	 *
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void runRecoveryProcess(OnSuccess onSuccess, OnError onError) {
		// Recovery is sent as Payment.fetchStoreData, and the raw response goes to onSuccess.
		Payment.fetchStoreData(
				new SuccessErrorCallbackAdapter(onSuccess, onError));
	}
}
