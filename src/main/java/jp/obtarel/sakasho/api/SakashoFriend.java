/*
 * Static friend-management calls, each building one SuccessErrorCallbackAdapter from the caller's
 * success and error callbacks and forwarding it, with the given page, count or id, to the matching
 * FriendApi method. No argument is checked or changed here, so any range or validity rule lies
 * outside this class. The private constructor keeps the class static-only.
 */
package jp.obtarel.sakasho.api;

import unnamed.FriendApi;
import unnamed.SuccessErrorCallbackAdapter;

public class SakashoFriend {

	private SakashoFriend() {
		// NOP
	}

	/**
	 * page and count select a slice of the friend list and reach FriendApi as given.
	 */
	public static void getFriends(int page, int count, SakashoSystem.OnSuccess success, SakashoSystem.OnError error) {

		SuccessErrorCallbackAdapter callback = new SuccessErrorCallbackAdapter(success, error);
		FriendApi.getFriends(page, count, callback);
	}

	/**
	 * targetUserId is forwarded to requestFriend unchanged.
	 */
	public static void sendFriendRequest(int targetUserId, SakashoSystem.OnSuccess success,
			SakashoSystem.OnError error) {

		SuccessErrorCallbackAdapter callback = new SuccessErrorCallbackAdapter(success, error);
		FriendApi.requestFriend(targetUserId, callback);
	}

	/**
	 * Lists received requests; getSentRequests below uses the same page and count scheme for sent
	 * ones.
	 */
	public static void getReceivedRequests(int page, int count, SakashoSystem.OnSuccess success,
			SakashoSystem.OnError error) {

		SuccessErrorCallbackAdapter callback = new SuccessErrorCallbackAdapter(success, error);
		FriendApi.getReceivedFriendRequests(page, count, callback);
	}

	public static void getSentRequests(int page, int count, SakashoSystem.OnSuccess success,
			SakashoSystem.OnError error) {

		SuccessErrorCallbackAdapter callback = new SuccessErrorCallbackAdapter(success, error);
		FriendApi.getSentFriendRequests(page, count, callback);
	}

	/**
	 * Accept, refuse, block and unblock each pass requesterId straight to their FriendApi
	 * counterpart.
	 */
	public static void acceptFriendRequest(int requesterId, SakashoSystem.OnSuccess success,
			SakashoSystem.OnError error) {

		SuccessErrorCallbackAdapter callback = new SuccessErrorCallbackAdapter(success, error);
		FriendApi.acceptFriendRequest(requesterId, callback);
	}

	public static void refuseFriendRequest(int requesterId, SakashoSystem.OnSuccess success,
			SakashoSystem.OnError error) {

		SuccessErrorCallbackAdapter callback = new SuccessErrorCallbackAdapter(success, error);
		FriendApi.refuseFriendRequest(requesterId, callback);
	}

	/**
	 * Blocking maps to blockFriendRequester and unblocking to unblockFriendRequester, whose names
	 * differ from these public ones.
	 */
	public static void blockFriendRequest(int requesterId, SakashoSystem.OnSuccess success,
			SakashoSystem.OnError error) {

		SuccessErrorCallbackAdapter callback = new SuccessErrorCallbackAdapter(success, error);
		FriendApi.blockFriendRequester(requesterId, callback);
	}

	public static void unblockFriendRequest(int requesterId, SakashoSystem.OnSuccess success,
			SakashoSystem.OnError error) {

		SuccessErrorCallbackAdapter callback = new SuccessErrorCallbackAdapter(success, error);
		FriendApi.unblockFriendRequester(requesterId, callback);
	}

	/**
	 * deleteFriendRequest and deleteFriend are separate FriendApi calls that both take targetId.
	 */
	public static void deleteFriendRequest(int targetId, SakashoSystem.OnSuccess success,
			SakashoSystem.OnError error) {

		SuccessErrorCallbackAdapter callback = new SuccessErrorCallbackAdapter(success, error);
		FriendApi.deleteFriendRequest(targetId, callback);
	}

	public static void deleteFriend(int targetId, SakashoSystem.OnSuccess success, SakashoSystem.OnError error) {

		SuccessErrorCallbackAdapter callback = new SuccessErrorCallbackAdapter(success, error);
		FriendApi.deleteFriend(targetId, callback);
	}

	/**
	 * newLimit is not bounded here before reaching setFriendLimit.
	 */
	public static void setFriendsLimit(int newLimit, SakashoSystem.OnSuccess success, SakashoSystem.OnError error) {

		SuccessErrorCallbackAdapter callback = new SuccessErrorCallbackAdapter(success, error);
		FriendApi.setFriendLimit(newLimit, callback);
	}
}
