package jp.obtarel.sakasho.api;

import jp.obtarel.sakasho.api.SakashoSystem.OnError;
import jp.obtarel.sakasho.api.SakashoSystem.OnSuccess;
import unnamed.MessageQueueApi;
import unnamed.SuccessErrorCallbackAdapter;

/**
 * Provides methods to get, to send or to delete MessageQueues
 *
 */
public class SakashoMessageQueue {
	/**
	 * Only static wrappers live here. Every call forwards to MessageQueueApi through one
	 * SuccessErrorCallbackAdapter.
	 */
	private SakashoMessageQueue() { /* No Constructor */ }

	/**
	 * Retrieve MessageQueue records.
	 *
	 * @param messageQueueId ID of the MessageQueue.
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void getMessageQueues(int messageQueueId, OnSuccess onSuccess, OnError onError) {
		// The id is forwarded as given, with no range check here.
		MessageQueueApi.getMessageQueues(messageQueueId,
				new SuccessErrorCallbackAdapter(onSuccess, onError));
	}

	/**
	 * Send MessageQueues to several players.
	 *
	 * @param messageQueueToIds include multiple players' IDs.
	 * @param title title of the MessageQueue.
	 * @param body content of the MessageQueue.
	 * @param pushNotification flag passed to the server with the MessageQueue.
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void sendMessageQueues(int[] messageQueueToIds, String title, String body, boolean pushNotification,
			OnSuccess onSuccess, OnError onError) {
		// The recipient ids, title, body and push flag are forwarded unchanged. This wrapper
		// validates none of them.
		MessageQueueApi.createMessageQueue(messageQueueToIds, title, body, pushNotification,
				new SuccessErrorCallbackAdapter(onSuccess, onError));
	}

	/**
	 * Send MessageQueues to several players and save player data.
	 *
	 * @param messageQueueToIds include multiple players' IDs.
	 * @param title title of the MessageQueue.
	 * @param body content of the MessageQueue.
	 * @param pushNotification flag passed to the server with the MessageQueue.
	 * @param dataNames data names of the player data to be saved.
	 * @param data the value of the player data to be saved.
	 * @param key key passed with the player data, may be null.
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void sendMessageQueuesAndSave(
			int[] messageQueueToIds, String title, String body, boolean pushNotification,
			String[] dataNames, String data, String key,
			OnSuccess onSuccess, OnError onError) {
		// Sending and saving go in one MessageQueueApi call, so one pair of callbacks covers both.
		// key may be null; the keyless overload always passes null.
		MessageQueueApi.sendMessageToPlayers(messageQueueToIds, title, body, pushNotification,
				dataNames, data, key,
				new SuccessErrorCallbackAdapter(onSuccess, onError));
	}

	/**
	 * Send MessageQueues to several players and save player data without a key.
	 *
	 * @param messageQueueToIds include multiple players' IDs.
	 * @param title title of the MessageQueue.
	 * @param body content of the MessageQueue.
	 * @param pushNotification flag passed to the server with the MessageQueue.
	 * @param dataNames data names of the player data to be saved.
	 * @param data the value of the player data to be saved.
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void sendMessageQueuesAndSave(
			int[] messageQueueToIds, String title, String body, boolean pushNotification,
			String[] dataNames, String data,
			OnSuccess onSuccess, OnError onError) {
		// Both send-and-save overloads share the single request path above. This one fixes key to
		// null.
		sendMessageQueuesAndSave(messageQueueToIds, title, body, pushNotification, dataNames, data, null, onSuccess, onError);
	}

	/**
	 * Delete one or multiple MessageQueue records at once.
	 *
	 * @param messageQueueIds array of IDs of the message queue which you would like to delete.
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void deleteMessageQueues(int[] messageQueueIds, OnSuccess onSuccess, OnError onError) {
		// The ids array is forwarded as given. It is not checked here for null, empty or duplicate
		// ids.
		MessageQueueApi.deleteMessageQueues(messageQueueIds,
				new SuccessErrorCallbackAdapter(onSuccess, onError));
	}

	/**
	 * Delete multiple message queues and update the player data in one request.
	 *
	 * @param messageQueueIds array of IDs of the message queue which you would like to delete.
	 * @param dataNames data names of the player data to be saved.
	 * @param data the value of the player data to be saved.
	 * @param key key passed with the player data, may be null.
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void deleteMessageQueuesAndSave(int[] messageQueueIds, String[] dataNames, String data, String key, OnSuccess onSuccess, OnError onError) {
		// key may be null. The keyless overload below always passes null here.
		MessageQueueApi.updatePlayerMessageQueues(messageQueueIds, dataNames, data, key,
				new SuccessErrorCallbackAdapter(onSuccess, onError));
	}

	/**
	 * Delete multiple message queues and update the player data without a key.
	 *
	 * @param messageQueueIds array of IDs of the message queue which you would like to delete.
	 * @param dataNames data names of the player data to be saved.
	 * @param data the value of the player data to be saved.
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void deleteMessageQueuesAndSave(
			int[] messageQueueIds, String[] dataNames, String data,
			OnSuccess onSuccess, OnError onError) {
		// This delegates with key set to null, so both delete-and-save overloads end in the same
		// MessageQueueApi call.
		deleteMessageQueuesAndSave(messageQueueIds, dataNames, data, null, onSuccess, onError);
	}
}
