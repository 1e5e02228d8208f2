package jp.obtarel.sakasho.api;

import jp.obtarel.sakasho.api.SakashoSystem.OnError;
import jp.obtarel.sakasho.api.SakashoSystem.OnSuccess;
import unnamed.MasterApi;
import unnamed.SuccessErrorCallbackAdapter;

/**
 * Provides methods to get the master data or to get the schedules for the distribution.
 *
 */
public class SakashoMaster {
	/**
	 * Only static wrappers live here. Each call forwards to MasterApi through one
	 * SuccessErrorCallbackAdapter.
	 */
	private SakashoMaster() { /* No Constructor */ }

	/**
	 * Get master data composed of multiple record groups.
	 *
	 * @param masterNames record group names
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void getMasters(String[] masterNames, OnSuccess onSuccess, OnError onError) {
		// The names array is forwarded as given. It is not checked for null or empty input here.
		MasterApi.getMasterList(masterNames,
				new SuccessErrorCallbackAdapter(onSuccess, onError));
	}

	/**
	 * Get the record specified with the record ID in the master.
	 *
	 * @param masterName record group name
	 * @param masterId unique record ID
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void getMasterRecord(String masterName, int masterId, OnSuccess onSuccess, OnError onError) {
		MasterApi.getMasterItem(masterName, masterId,
				new SuccessErrorCallbackAdapter(onSuccess, onError));
	}

	/**
	 * Get schedule records for the distribution.
	 *
	 * @param scheduleId unique ID, or null for all schedules
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	private static void requestDistributionSchedules(Integer scheduleId, OnSuccess onSuccess, OnError onError) {
		// scheduleId is boxed so null can be passed through. Both public getDistributionSchedules
		// overloads funnel into this one call.
		MasterApi.getSchedules(scheduleId,
				new SuccessErrorCallbackAdapter(onSuccess, onError));
	}

	/**
	 * Get schedule records for the distribution.
	 *
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void getDistributionSchedules(OnSuccess onSuccess, OnError onError) {
		// Passing null here is what selects every schedule.
		requestDistributionSchedules(null, onSuccess, onError);
	}

	/**
	 * Get schedule records for the distribution.
	 *
	 * @param scheduleId unique ID
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void getDistributionSchedules(int scheduleId, OnSuccess onSuccess, OnError onError) {
		// The int autoboxes to a non-null Integer. This overload therefore can never request all
		// schedules.
		requestDistributionSchedules(scheduleId, onSuccess, onError);
	}

	/**
	 * Get certain record(s) specified with record IDs in the master data.
	 *
	 * @param masterName record group name
	 * @param masterIds unique record IDs.
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void getMasterRecords(String masterName, int[] masterIds, OnSuccess onSuccess, OnError onError) {
		// The id array is forwarded as given, with no check for empty or duplicate ids.
		MasterApi.getMasterItems(masterName, masterIds,
				new SuccessErrorCallbackAdapter(onSuccess, onError));
	}
}
