package jp.obtarel.sakasho.api;

import java.util.EnumSet;

import jp.obtarel.sakasho.api.SakashoSystem.OnError;
import jp.obtarel.sakasho.api.SakashoSystem.OnSuccess;
import unnamed.ErrorCode;
import unnamed.ErrorDispatcher;
import unnamed.PlayerApi;
import unnamed.SuccessErrorCallbackAdapter;

/**
 * Provides methods for saving or loading player data.
 * 
 */
public class SakashoPlayerData {
	/**
	 * The default player data model name
	 */
	public static final String DEFAULT_PLAYER_DATA_NAME = "base";
	/**
	 * This is the array form of DEFAULT_PLAYER_DATA_NAME. The overloads that take no data names
	 * use it.
	 */
	public static final String[] DEFAULT_PLAYER_DATA_NAMES = new String[] { "base" };

	private SakashoPlayerData() { /* No Constructor */ }

	/**
	 * noCache is forwarded unchanged. Every other loadPlayerData overload passes false.
	 */
	public static void loadPlayerData(String[] dataNames, boolean noCache, OnSuccess onSuccess, OnError onError) {
		PlayerApi.loadPlayerData(dataNames, noCache,
				new SuccessErrorCallbackAdapter(onSuccess, onError));
	}

	/**
	 * Retrieve player data of the given data names.
	 *
	 * @param dataNames data names to be retrieved.
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void loadPlayerData(String[] dataNames, OnSuccess onSuccess, OnError onError) {
		// This always passes false for noCache.
		loadPlayerData(dataNames, false, onSuccess, onError);
	}

	/**
	 * Retrieve player data of the default data names.
	 *
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void loadPlayerData(OnSuccess onSuccess, OnError onError) {
		loadPlayerData(DEFAULT_PLAYER_DATA_NAMES, false, onSuccess, onError);
	}

	/**
	 * Every savePlayerData overload ends here. The shorter ones default overwrite to true and
	 * playerIds and key to null.
	 */
	public static void savePlayerData(String[] dataNames, String value, boolean overwrite, int[] playerIds, String key, OnSuccess onSuccess, OnError onError) {
		PlayerApi.savePlayerData(dataNames, value, overwrite, playerIds, key,
				new SuccessErrorCallbackAdapter(onSuccess, onError));
	}

	/**
	 * Save player data to the specified data name.
	 *
	 * @param dataNames data names which are saved in the player data database.
	 * @param value the value which will be stored in the database.
	 * @param overwrite a boolean value whether overwritten in the existing data name.
	 * @param keys key
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void savePlayerData(String[] dataNames, String value, boolean overwrite, int[] keys, OnSuccess onSuccess, OnError onError) {
		// The int[] named keys fills the playerIds slot, and key is fixed to null.
		savePlayerData(dataNames, value, overwrite, keys, null, onSuccess, onError);
	}

	/**
	 * Save player data to the specified data name.
	 *
	 * @param value the value which will be stored in the database.
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void savePlayerData(String value, OnSuccess onSuccess, OnError onError) {
		// Chain: default names, then overwrite true, then playerIds null, then key null.
		savePlayerData(DEFAULT_PLAYER_DATA_NAMES, value, onSuccess, onError);
	}

	/**
	 * Save player data to the specified data name.
	 *
	 * @param dataNames data names which are saved in the player data database.
	 * @param value the value which will be stored in the database.
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void savePlayerData(String[] dataNames, String value, OnSuccess onSuccess, OnError onError) {
		// overwrite defaults to true here, so existing data under these names is replaced unless a
		// caller passes false.
		savePlayerData(dataNames, value, true, onSuccess, onError);
	}

	/**
	 * Save player data to the specified data name.
	 *
	 * @param value the value which will be stored in the database.
	 * @param overwrite a boolean value whether overwritten in the existing data name.
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void savePlayerData(String value, boolean overwrite, OnSuccess onSuccess, OnError onError) {
		savePlayerData(DEFAULT_PLAYER_DATA_NAMES, value, overwrite, onSuccess, onError);
	}

	/**
	 * Save player data to the specified data name.
	 *
	 * @param dataNames data names which are saved in the player data database.
	 * @param value the value which will be stored in the database.
	 * @param overwrite a boolean value whether overwritten in the existing data name.
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void savePlayerData(String[] dataNames, String value, boolean overwrite, OnSuccess onSuccess, OnError onError) {
		// playerIds and key both become null on this path.
		savePlayerData(dataNames, value, overwrite, null, onSuccess, onError);
	}

	/**
	 * Save player data to the specified data name.
	 *
	 * @param value the value which will be stored in the database.
	 * @param keys key
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void savePlayerData(String value, int keys[], OnSuccess onSuccess, OnError onError) {
		// This saves to the default data names, with overwrite later set to true.
		savePlayerData(DEFAULT_PLAYER_DATA_NAMES, value, keys, onSuccess, onError);
	}

	/**
	 * Save player data to the specified data name.
	 *
	 * @param dataNames data names which are saved in the player data database.
	 * @param value the value which will be stored in the database.
	 * @param keys key
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void savePlayerData(String[] dataNames, String value, int[] keys, OnSuccess onSuccess, OnError onError) {
		// overwrite defaults to true before the int[] is forwarded as playerIds.
		savePlayerData(dataNames, value, true, keys, onSuccess, onError);
	}

	/**
	 * Search the other player.
	 *
	 * @param criteria criteria to be used in searching another player.
	 * @param dataNames the data names in SakashoPlayerData to be retrieved.
	 * @param order sort order
	 * @param page page number to retrieve.
	 * @param limit maximum numbers of records to retrieve per page.
	 *
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void searchForPlayer(
			SakashoPlayerCriteria criteria,
			String[] dataNames, EnumSet<SearchOrder> order, int page, int limit,
			OnSuccess onSuccess, OnError onError) {
		// The handler is built before the null check, so an argument error reaches the same
		// callbacks a server error would.
		SuccessErrorCallbackAdapter handler = new SuccessErrorCallbackAdapter(onSuccess, onError);
		if (criteria == null) {
			// With null criteria, ILLEGAL_ARGUMENT is reported and no search request is sent.
			ErrorDispatcher.reportError(handler, ErrorCode.ILLEGAL_ARGUMENT, null);
			return;
		}
		// Condition fields that are still null are passed as null. order is packed into bit flags
		// first, so a null or empty set sends 0.
		PlayerApi.searchPlayers(
			criteria.getKey(), criteria.getEqualTo(),
			criteria.getNumberFrom(), criteria.getNumberTo(),
			criteria.getStringStartsWith(),
			criteria.getOnlyFriends(),
			dataNames, SearchOrder.asInt(order), page, limit,
			handler);
	}

	/**
	 * Search the other player.
	 *
	 * @param key value name.
	 * @param equalTo exact value string for the data name.
	 * @param dataNames the data names in SakashoPlayerData to be retrieved.
	 * @param order sort order
	 * @param page page number to retrieve.
	 * @param limit maximum numbers of records to retrieve per page.
	 *
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void searchForPlayer(String key, String equalTo, String[] dataNames, EnumSet<SearchOrder> order, int page, int limit, OnSuccess onSuccess, OnError onError) {
		// This builds an equalTo criteria, with onlyFriends left false.
		searchForPlayer(SakashoPlayerCriteria.newCriteriaEqualTo(key, equalTo), dataNames, order,
			page, limit, onSuccess, onError);
	}

	/**
	 * Search the other player.
	 *
	 * @param key value name.
	 * @param equalTo exact value for the data name.
	 * @param dataNames the data names in SakashoPlayerData to be retrieved.
	 * @param order sort order
	 * @param page page number to retrieve.
	 * @param limit maximum numbers of records to retrieve per page.
	 *
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void searchForPlayer(String key, int equalTo, String[] dataNames, EnumSet<SearchOrder> order, int page, int limit, OnSuccess onSuccess, OnError onError) {
		// The int is stored as a decimal string before the search, for example 7 becomes "7".
		searchForPlayer(SakashoPlayerCriteria.newCriteriaEqualTo(key, equalTo), dataNames, order, 
				page, limit, onSuccess, onError);
	}

	/**
	 * Search the other player.
	 *
	 * @param key value name.
	 * @param numberFrom start number.
	 * @param numberTo end number.
	 * @param dataNames the data names in SakashoPlayerData to be retrieved.
	 * @param order sort order
	 * @param page page number to retrieve.
	 * @param limit maximum numbers of records to retrieve per page.
	 *
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void searchForPlayerFromTo(String key, Integer numberFrom, Integer numberTo, String[] dataNames, EnumSet<SearchOrder> order, int page, int limit, OnSuccess onSuccess, OnError onError) {
		// Either bound may be null. This builds a range criteria, with onlyFriends left false.
		searchForPlayer(SakashoPlayerCriteria.newCriteriaFromTo(key, numberFrom, numberTo), dataNames, order, 
				page, limit, onSuccess, onError);
	}

	/**
	 * Search the other player.
	 *
	 * @param key value name.
	 * @param stringStartsWith the prefix of the value.
	 * @param dataNames the data names in SakashoPlayerData to be retrieved.
	 * @param order sort order
	 * @param page page number to retrieve.
	 * @param limit maximum numbers of records to retrieve per page.
	 *
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void searchForPlayerStartsWith(String key, String stringStartsWith, String[] dataNames, EnumSet<SearchOrder> order, int page, int limit, OnSuccess onSuccess, OnError onError) {
		// This builds a prefix criteria, with onlyFriends left false.
		searchForPlayer(SakashoPlayerCriteria.newCriteriaStartsWith(key, stringStartsWith), dataNames, order,
				page, limit, onSuccess, onError);
	}

	/**
	 * Get the player data of other players.
	 *
	 * @param playerIds the other player's IDs to be retrieved.
	 * @param dataNames the data names in SakashoPlayerData to be retrieved.
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void getPlayerData(int[] playerIds, String[] dataNames, OnSuccess onSuccess, OnError onError) {
		// The ids and data names are forwarded as given, with no check for null or empty arrays.
		PlayerApi.getPlayerData(playerIds, dataNames,
				new SuccessErrorCallbackAdapter(onSuccess, onError));
	}

	/**
	 * Each order other than NONE is one distinct bit, so a set packs into one int. NONE is 0 and
	 * contributes no bit.
	 */
	public static enum SearchOrder {
		NONE(0),
		KEY_ASC(1 << 0),
		KEY_DESC(1 << 1),
		UPDATED_AT_ASC(1 << 2),
		UPDATED_AT_DESC(1 << 3);

		private int flags;

		private SearchOrder(int flags) {
			this.flags = flags;
		}

		public final int asInt() {
			return flags;
		}

		/**
		 * Example: 5 gives {KEY_ASC, UPDATED_AT_ASC}. NONE is never added, since 0 & flags is
		 * always 0, and bits above 8 are ignored.
		 */
		public static EnumSet<SearchOrder> enumSetOf(int flags) {
			EnumSet<SearchOrder> result = EnumSet.noneOf(SearchOrder.class);
			for (SearchOrder e : values()) {
				// The test uses > 0 rather than != 0, which is enough because every flag here is a
				// small positive bit.
				if ((e.asInt() & flags) > 0) {
					result.add(e);
				}
			}
			return result;
		}

		/**
		 * A null or empty set gives 0. Example: {KEY_DESC, UPDATED_AT_DESC} gives 2 | 8 = 10.
		 * Conflicting ASC and DESC bits are not rejected here.
		 */
		public static int asInt(EnumSet<SearchOrder> orders) {
			int result = NONE.asInt();
			if (orders == null || orders.isEmpty()) {
				return result;
			}
			result = 0;
			for (SearchOrder order : orders) {
				result |= order.asInt();
			}
			return result;
		}
	}
}
