package jp.obtarel.sakasho.api;

import jp.obtarel.sakasho.api.SakashoSystem.OnError;
import jp.obtarel.sakasho.api.SakashoSystem.OnSuccess;
import unnamed.InquiryApi;
import unnamed.SuccessErrorCallbackAdapter;

/**
 * Provides methods to get the inquiry responses or to send an inquiry.
 *
 */
public class SakashoInquiry {
	/**
	 * The state of the responses.
	 */
	public static class State {
		/** The response has not been read yet. */
		public static final int UNREAD = 0;
		/** The response has already been read. */
		public static final int ALREADY_READ = 1;
	}

	/**
	 * Only static wrappers live here. Each call wraps both callbacks in one
	 * SuccessErrorCallbackAdapter and forwards to InquiryApi. Nothing is returned; results arrive
	 * only through onSuccess or onError.
	 */
	private SakashoInquiry() { /* No Constructor */ }

	/**
	 * Retrieve inquiry responses owned by the player.
	 *
	 * @param inquiryId ID of the inquiry.
	 * @param page page number to retrieve.
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void getInquiryResponses(int inquiryId, int page, OnSuccess onSuccess, OnError onError) {
		// page is forwarded as given, with no range check in this wrapper.
		InquiryApi.getInquiryResponses(inquiryId, page,
				new SuccessErrorCallbackAdapter(onSuccess, onError));
	}

	/**
	 * Retrieve one inquiry response.
	 *
	 * @param responseId ID of the inquiry response.
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void getInquiryResponse(int responseId, OnSuccess onSuccess, OnError onError) {
		InquiryApi.getInquiryResponse(responseId,
				new SuccessErrorCallbackAdapter(onSuccess, onError));
	}

	/**
	 * Set the state of the inquiry response.
	 *
	 * @param responseId ID of the inquiry response.
	 * @param state see {@link SakashoInquiry.State}
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void setInquiryResponseStatus(int responseId, int state, OnSuccess onSuccess, OnError onError) {
		// state is forwarded without being checked against State.UNREAD or State.ALREADY_READ, so
		// any other int reaches InquiryApi unchanged.
		InquiryApi.setInquiryResponseStatus(responseId, state,
				new SuccessErrorCallbackAdapter(onSuccess, onError));
	}

	/**
	 * Delete the inquiry response.
	 *
	 * @param responseId ID of the inquiry response.
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void deleteInquiryResponse(int responseId, OnSuccess onSuccess, OnError onError) {
		InquiryApi.deleteInquiryResponse(responseId,
				new SuccessErrorCallbackAdapter(onSuccess, onError));
	}

	/**
	 * Send an inquiry.
	 *
	 * @param body body of the inquiry.
	 * @param optionalInfo optional information.
	 * @param categoryId category ID.
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void sendInquiry(String body, String optionalInfo, Integer categoryId, OnSuccess onSuccess, OnError onError) {
		// categoryId is boxed so a caller can pass null. It is forwarded unchanged, as are body
		// and optionalInfo, with no local validation.
		InquiryApi.sendInquiry(body, optionalInfo, categoryId,
				new SuccessErrorCallbackAdapter(onSuccess, onError));
	}
}
