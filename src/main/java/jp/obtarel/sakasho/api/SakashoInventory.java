package jp.obtarel.sakasho.api;

import jp.obtarel.sakasho.api.SakashoSystem.OnError;
import jp.obtarel.sakasho.api.SakashoSystem.OnSuccess;
import unnamed.InventoryApi;
import unnamed.SuccessErrorCallbackAdapter;

/**
 * Provides methods to get or to update the player's inventory records.
 *
 */
public class SakashoInventory {
	/**
	 * Types of the inventory records.
	 */
	public static class InventoryType {
		/** All types of records */
		public static final int ALL = -1;
		/** Purchased inventory records */
		public static final int PURCHASED = 100;
		/** The items which are given to players in the campaign. */
		public static final int GIVEN_IN_CAMPAIGN = 101;
		/** The items/VC which are given to players as a login bonus. */
		public static final int GIVEN_AS_LOGIN_BONUS = 105;
		/** The items/VC which are given to players as one of the rewards for the invitation result. */
		public static final int REWARD_FOR_INVITATION = 106;
		/** The items which are given to players with exchanging the invite code. */
		public static final int GIVEN_IN_EXCHANGE_FOR_INVITE_CODE = 107;
		/** The items/VC which are purchased with the virtual currency. */
		public static final int PURCHASED_WITH_VC = 108;
	}

	/**
	 * Only static wrappers live here. Each call wraps both callbacks in one
	 * SuccessErrorCallbackAdapter and forwards to InventoryApi.
	 */
	private SakashoInventory() { /* No Constructor */ }

	/**
	 * Retrieve the player's records in the inventory.
	 *
	 * @param type see the {@link SakashoInventory.InventoryType}.
	 * @param page page number to retrieve.
	 * @param notGot not sent to the server.
	 * @param limit the maximum numbers of records to retrieve per page.
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void getInventories(int type, int page, boolean notGot, int limit, OnSuccess onSuccess, OnError onError) {
		// Only type, page and limit are forwarded. type may be InventoryType.ALL (-1) or one of
		// the category codes, and is passed as given.
		InventoryApi.getInventories(
				page, limit, type,
				new SuccessErrorCallbackAdapter(onSuccess, onError));
	}

	/**
	 * Retrieve inventory records from the inventory IDs.
	 *
	 * @param inventoryIds inventory IDs to retrieve.
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void getInventoryRecords(int[] inventoryIds, OnSuccess onSuccess, OnError onError) {
		// The id array is forwarded as given. This wrapper does not check it for null, empty or
		// duplicate ids.
		InventoryApi.getInventoriesByIds(inventoryIds,
				new SuccessErrorCallbackAdapter(onSuccess, onError));
	}

	/**
	 * Receive the virtual currency of the given inventory records.
	 *
	 * @param inventoryIds inventory IDs of the records to receive.
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void receiveVirtualCurrencyFromInventory(int[] inventoryIds, OnSuccess onSuccess, OnError onError) {
		// Receiving is sent as InventoryApi.updateInventories on the given ids. These are the same
		// inventory ids that getInventoryRecords reads.
		InventoryApi.updateInventories(inventoryIds,
				new SuccessErrorCallbackAdapter(onSuccess, onError));
	}
}
