package unnamed;

import android.content.Context;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アイテムの購入 / Purchasing Items
 */
public class Payment {
	static String tag = Payment.class.getSimpleName();

	/**
	 * 初期化時に、公開鍵を取得  / get the public key during initialization
	 * @return 公開鍵を受け取るリスナ、不要なら null / the listener receiving the public key, or null if not needed
	 */
	public static SettingsApi.JsonCallback createPublicKeyListener(){
		// No listener under Mobage or when a key is already cached, so the settings response is
		// not read for it again.
		if (SakashoSystem.dependsOnMobage()) {
			return null;
		}
		if (PaymentManager.getPublicKey() != null) {
			SakashoSystem.getLogger();
			return null;
		}
		
		return  new SettingsApi.JsonCallback() {
			@Override
			public void onResult(final JSONObject body) throws JSONException {
				final String code = JsonUtils.getStringOrNull(body, "android_game_base64_encoded_public_key");
				SakashoSystem.getLogger();
				// log message only; nothing is output
				new StringBuilder("Get app public key :").append(code);
				if(code != null) {
					PaymentManager.setPublicKey(code);
					// The store may not exist yet when settings arrive; in that case only the
					// static copy in PaymentManager is updated.
					if (instance.store != null) {
						instance.store.setIabPublicKey2(code);
					}
				}
			}
		};
	}

	/**
	 * セットアップ / set up
	 * @param context アプリケーションコンテキスト
	 * @param callback レスポンスコールバック
	 */
	public static void setup(final Context context, final ResponseCallback callback){
		// init() must have run first, or instance is null here.
		final Payment p = instance;
		// Once setup has succeeded, later calls answer at once with an empty JSON body. A failed
		// setup leaves setupDone false, so the next call retries.
		if (p.setupDone) {
			if (callback != null) {
				callback.onSuccess(BodyDecoder.EMPTY_JSON_BYTES);
			}
			return;
		}
		
		// Runs on every attempt that is not already done, including retries after a failure.
		PurchaseFlow.resetState();
		// An existing store is reused; it is null on first use, after dispose() and after a failed
		// setup.
		if (p.store == null) {
			p.store = new PaymentManager(context);
		}
		

		SakashoSystem.runOnMainThread(new Runnable() {
			@Override
			public void run() {

				// Verification is on only in debug builds.
				p.store.setVerifyEnabled(SakashoSystem.isDebugBuild());
				p.store.startSetup(new BillingClient.BillingSetupListener() {

					@Override
					public void onSetupFinished(IabResult result) {

						if (result.isSuccess()) {
							p.setupDone = true;
							if (callback != null) {
								callback.onSuccess(BodyDecoder.EMPTY_JSON_BYTES);
							}
						} else {

							try {
								// Dispose errors are swallowed, so the store is always cleared and
								// the error still reaches the caller.
								p.store.dispose();
							} catch (Throwable e) {
								// failures while disposing are ignored
							}
							p.store = null;
							ErrorDispatcher.reportError(callback, 
									ErrorCode.STORE_SERVER_ERROR, 
									null);
						}
					}
				});
			}
		});
	}

	/**
	 * プロダクトリストを取得 / get the product list
	 * @param currencyId 課金通貨 ID / the currency ID
	 *		Mobage 環境では 1 のみ、それ以外では 1 と 3 以外 / only 1 in the Mobage environment, otherwise anything but 1 and 3
	 * @param label プロダクトラベルID / Label ID
	 * @param productType プロダクト種類  / product type
	 *		1=個別通販、2=ロットガチャ  / 1=individual items, 2=lot-gacha
	 * @param page ページ番号  / page number
	 * @param itemsPerPage 1ページの件数  / number of items per page
	 * @param callback レスポンスコールバック / the response callback
	 */
	public static void getProducts(final int currencyId, final Integer label, final int productType, final int page,
			final int itemsPerPage, 
			final ResponseCallback callback){
		// Mobage accepts only currency 1 and uses v1 without billing setup. Elsewhere 1 and 3 are
		// rejected, and setup must succeed before the v2 request.
		if (SakashoSystem.dependsOnMobage()) {
			if (currencyId != 1) {

				ErrorDispatcher.reportError(callback, 
					ErrorCode.UNSUPPORTED_API_CALLED, 
					null);
				return;
			}

			StringBuilder pathb = new StringBuilder();

			pathb.append("/v1/payment/");
			pathb.append("products");
			// Example: page 2, ipp 20, label 5, type 1 gives
			// "/v1/payment/products?page=2&ipp=20&label=5&lot=false".
			pathb.append("?page=").append(page);
			pathb.append("&ipp=").append(itemsPerPage);
			if (label != null) {
				pathb.append("&label=").append(label);
			}

			switch (productType) {
			case 1:
				pathb.append("&lot=false");
				break;
			case 2:
				pathb.append("&lot=true");
				break;
			default:
				ErrorDispatcher.reportError(callback, "Invalid productType: "
						+ productType);
				return;
			}

			ApiRequest request = new ApiRequest().setPath(pathb.toString());
			request.sendWrapped(new CookedResponseDelegate(callback));
			return;
		} else {
			if (currencyId == 1) {
				ErrorDispatcher.reportError(callback, 
						ErrorCode.UNSUPPORTED_API_CALLED, 
						null);
				return;
			} else if (currencyId == 3) {
				ErrorDispatcher.reportError(callback, 
						ErrorCode.CURRENCY_ID_NOT_FOUND, 
						null);
				return;
			}

			// Any setup failure is reported as STORE_SERVER_ERROR, and the original error is
			// dropped.
			setup(SakashoSystem.getActivity(), new ResponseCallback() {
				@Override
				public void onSuccess(byte[] body) {
					StringBuilder pathb = new StringBuilder();

					pathb.append("/v2/payment/");
					pathb.append("products");
					pathb.append("?page=").append(page);
					pathb.append("&ipp=").append(itemsPerPage);

					// currency ID 2 is requested as 3
					pathb.append("&currency_id=").append(currencyId == 2 ? 3 : currencyId);
					if (label != null) {
						pathb.append("&label=").append(label);
					}

					switch (productType) {
					case 1:
						pathb.append("&lot=false");
						break;
					case 2:
						pathb.append("&lot=true");
						break;
					// On this path the product type is checked only after setup has completed.
					default:
						ErrorDispatcher.reportError(callback, "Invalid productType: "
								+ productType);
						return;
					}
					
					ResponseCallback cb = callback;
					// Only currency 2 responses go through ReceiptHandler; other currencies reach
					// the caller unchanged.
					if (currencyId == 2) {
						cb = new ReceiptHandler(callback);
					}

					// Example: currency 2, page 1, ipp 10, type 2 gives
					// "/v2/payment/products?page=1&ipp=10&currency_id=3&lot=true".
					PaymentManager.fetchUrl(pathb.toString(), cb);
				}

				@Override
				public void onError(int code, String errorJson, byte[] responseBody) {
					ErrorDispatcher.reportError(callback, 
							ErrorCode.STORE_SERVER_ERROR, 
							null);
				}
			});
		}
	}

	/**
	 * アイテムを購入 / Purchase item
	 * @param productId アイテムID  / Item ID
	 * @param quantity 数量  / quantity
	 * @param type 課金通貨の指定 (Mobage 環境では 1、それ以外では 2 または 100 以上) / the currency (1 in the Mobage environment, otherwise 2 or 100 and above)
	 * @param callback コールバック / the callback
	 */
	public static void purchaseItem(final int productId, final int quantity, final int type, final ResponseCallback callback){
		// All checks run on the main thread, so even argument errors are reported from there
		// rather than before this method returns.
		SakashoSystem.runOnMainThread(new Runnable(){

			@Override
			public void run() {

				if (SakashoSystem.dependsOnMobage()) {
					if (type != 1) {
						ErrorDispatcher.reportError(callback, 
								ErrorCode.UNSUPPORTED_API_CALLED, 
								null);
						return;
					}
					ProductPurchase productPurchase = new ProductPurchase(productId, quantity, callback);
					productPurchase.purchase();
				} else {
					if (type == 1) {
						ErrorDispatcher.reportError(callback, 
							ErrorCode.UNSUPPORTED_API_CALLED, 
							null);
						return;
					} else if (type == 2) {
						// Currency 2 purchases allow a quantity of exactly 1.
						if (quantity != 1) {
							ErrorDispatcher.reportError(callback, 
									ErrorCode.ILLEGAL_ARGUMENT, 
									null);
							return;
						}

						// set up billing first, then start the purchase
						Payment.setup(SakashoSystem.getActivity(),
								new ResponseCallback() {
									@Override
									public void onSuccess(byte[] result) {
										PurchaseFlow.startPurchase(instance.store, productId, quantity, callback);
									}

									@Override
									public void onError(int code,String errorJson, byte[] responseBody) {
										ErrorDispatcher.reportError(callback, 
												ErrorCode.STORE_SERVER_ERROR, 
												null);
									}
								});
					} else if (type == 3 || type < 100) {
						// Reached for type 3 and for every type below 100 except 1 and 2,
						// including 0 and negative values.
						ErrorDispatcher.reportError(callback, 
								ErrorCode.CURRENCY_ID_NOT_FOUND, 
								null);
					} else {
						// virtual currency purchase (v2 API)
						CurrencyPurchase productPurchase = new CurrencyPurchase(productId, quantity, type, callback);
						// Types 100 and above go straight to the virtual-currency endpoint without
						// billing setup.
						productPurchase.execute();
					}
				}
			}});
	}

	/**
	 * ルーレットリスト取得  / get the roulette list
	 * @param lotProductId 対象のルーレットプロダクトID / the ID of the target roulette product
	 * @param round 回し終わり済回数 / the number for which the roulette is finished
	 * @param callback レスポンスコールバック / the response callback
	 */
	public static void getBoxMaster(int lotProductId, int round,
			ResponseCallback callback) {

		StringBuilder pathb = new StringBuilder();
		String method, action;
		method = "lot_products";
		action = "box_master";

		pathb.append("/v1/payment/");
		pathb.append(method).append("/");
		pathb.append(lotProductId);
		pathb.append("/").append(action);

		// Example: lotProductId 7, round 2 gives "/v1/payment/lot_products/7/box_master?round=2".
		pathb.append("?round=").append(round);

		ApiRequest request = new ApiRequest().setPath(pathb.toString());
		request.sendWrapped(new CookedResponseDelegate(callback));
	}

	/**
	 * ターゲットルーレット情報取得  / get the information of the target roulette
	 * @param lotProductId 対象のルーレットプロダクトID / the ID of the target roulette product
	 * @param callback レスポンスコールバック / the response callback
	 */
	public static void getPlayerBox(int lotProductId, ResponseCallback callback) {

		StringBuilder pathb = new StringBuilder();
		String method, action;
		method = "lot_products";
		action = "player_box";

		pathb.append("/v1/payment/");
		pathb.append(method).append("/");
		pathb.append(lotProductId);
		pathb.append("/").append(action);

		ApiRequest request = new ApiRequest().setPath(pathb.toString());
		request.sendWrapped(new CookedResponseDelegate(callback));
	}

	/**
	 * ルーレットのアップグレード  / upgrading the roulette
	 * @param lotProductId 対象のルーレットプロダクトID / the ID of the target roulette product
	 * @param callback レスポンスコールバック / the response callback
	 */
	public static void upgradePlayerBox(int lotProductId,
			ResponseCallback callback) {

		StringBuilder pathb = new StringBuilder();
		String method, action;
		method = "lot_products";
		action = "player_box/upgrade";

		pathb.append("/v1/payment/");
		pathb.append(method).append("/");
		pathb.append(lotProductId);
		pathb.append("/").append(action);

		// Same path shape as getPlayerBox with "/upgrade" added, sent as a PUT.
		ApiRequest request = new ApiRequest().setPath(pathb.toString())
				.setMethod(ApiRequest.HttpMethod.PUT);
		request.sendWrapped(new CookedResponseDelegate(callback));
	}

	/**
	 * 仮想通貨の残数を取得 / get the balances of the given virtual currencies
	 * @param currencyIds 通貨ID  / the currency IDs
	 * @param callback 実行結果のコールバック / execution result callback
	 */
	public static void getVirtualCurrencyBalances(int[] currencyIds, ResponseCallback callback) {
		try {
			// Arrays the validator rejects end here with ILLEGAL_ARGUMENT, and no request is sent.
			ArgumentValidator.requireNonEmptyIntArray(currencyIds);
		} catch (IllegalArgumentException e) {
			ErrorDispatcher.reportError(callback, 
					ErrorCode.ILLEGAL_ARGUMENT, 
					null);
			return;
		}

		StringBuilder pathb = new StringBuilder();

		pathb.append("/v2/virtual_currency/balances/");
		// IDs are joined with commas and no spaces, and duplicates are kept; [2, 100] gives
		// "/v2/virtual_currency/balances/2,100".
		for (int i = 0; i < currencyIds.length; ++i) {
			if (i > 0) {
				pathb.append(',');
			}
			pathb.append(currencyIds[i]);
		}

		ApiRequest request = new ApiRequest().setPath(pathb.toString());
		request.sendWrapped(new CookedResponseDelegate(callback));
	}

	public static void fetchStoreData(final ResponseCallback callback) {
		SakashoSystem.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				setup(SakashoSystem.getActivity(), new ResponseCallback() {
					@Override
					public void onSuccess(byte[] response) {
						// Pending purchases are recovered only after billing setup succeeds.
						PurchaseFlow.recoverPendingPurchases(instance.store, callback);
					}
					@Override
					public void onError(int code, String errorJson, byte[] responseBody) {
						ErrorDispatcher.reportError(callback, 
								ErrorCode.STORE_SERVER_ERROR, 
								null);
					}
				});
			}
		});
	}

	public static boolean clearSavedTransactions() {
		// Removes the transactions saved in PaymentManager and reports whether that succeeded.
		return PaymentManager.removeSavedTransactions();	
	}
	
	public static void dispose() {
		Payment p = instance;

		// Calling this again does nothing once the store is null.
		if (p.store != null) {
			p.store.dispose();
			p.store = null;
		}
	}

	private static Payment  instance;

	private Payment() {
	}

	public static boolean init() {
		// Each call replaces the singleton, so store and setupDone start empty again.
		instance = new Payment();
		return true;
	}

	PaymentManager store;
	boolean setupDone;

	static PaymentManager getStore() {
		return instance.store;
	}
}
