package jp.obtarel.sakasho.api;

import jp.obtarel.sakasho.api.SakashoSystem.OnError;
import jp.obtarel.sakasho.api.SakashoSystem.OnSuccess;
import unnamed.LoginBonusApi;
import unnamed.SuccessErrorCallbackAdapter;

/**
 * Provides methods for login bonus.
 *
 */
public class SakashoLoginBonus {
	/**
	 * Only static wrappers live here. Each call forwards to LoginBonusApi through one
	 * SuccessErrorCallbackAdapter.
	 */
	private SakashoLoginBonus() { /* No Constructor */ }

	/**
	 * Retrieve login bonus information.
	 *
	 * @param lastUpdatedAt retrieve login bonus information updated after this "updated_at".
	 * @param limit the maximum numbers of records to retrieve.
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void getLoginBonuses(int lastUpdatedAt, int limit, OnSuccess onSuccess, OnError onError) {
		// lastUpdatedAt and limit are forwarded as given, with no range check here.
		LoginBonusApi.getLoginBonuses(lastUpdatedAt, limit,
				new SuccessErrorCallbackAdapter(onSuccess, onError));
	}

	/**
	 * Retrieve the player's login bonus records.
	 *
	 * @param bonusType type of the login bonus.
	 * @param bonusId ID of the login bonus.
	 * @param limit the maximum numbers of records to retrieve.
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void getLoginBonusRecord(int bonusType, int bonusId, int limit, OnSuccess onSuccess, OnError onError) {
		// bonusType and bonusId are forwarded together with limit, and neither is checked here.
		LoginBonusApi.getLoginBonusesById(bonusType, bonusId, limit,
				new SuccessErrorCallbackAdapter(onSuccess, onError));
	}

	/**
	 * Increment login count of each bonus assigned to the player.
	 *
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void incrementLoginCount(OnSuccess onSuccess, OnError onError) {
		// This overload calls claimLoginBonuses with no ids. The int[] overload uses
		// receiveLoginBonuses instead, so the two overloads reach different LoginBonusApi calls.
		LoginBonusApi.claimLoginBonuses(
				new SuccessErrorCallbackAdapter(onSuccess, onError));
	}

	/**
	 * Retrieve login bonus statuses regarding each [bonus_id] assigned to the player.
	 *
	 * @param bonusIds IDs of the login bonuses.
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void getLoginBonusStatuses(int bonusIds[], OnSuccess onSuccess, OnError onError) {
		// The id array is forwarded as given. Null, empty or duplicate ids are not checked here.
		LoginBonusApi.getLoginBonusStatus(bonusIds,
				new SuccessErrorCallbackAdapter(onSuccess, onError));
	}

	/**
	 * Increment login count of the given bonuses assigned to the player.
	 *
	 * @param bonusIds increment login count regarding each [bonus_id] assigned to the player.
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void incrementLoginCount(int[] bonusIds, OnSuccess onSuccess, OnError onError) {
		// Only the listed bonus ids are sent. Compare the no-argument overload, which calls
		// claimLoginBonuses.
		LoginBonusApi.receiveLoginBonuses(bonusIds,
				new SuccessErrorCallbackAdapter(onSuccess, onError));
	}
}
