/*
 * Wraps one Facebook client in static methods. Initialize builds the FBClient and a Handler, and
 * every later call goes through these two. Requests for user info, friends, pictures, sharing and
 * invites are posted as messages, so the FBClient call runs on the Handler's thread. The Handler
 * switches on msg.what to the matching ForHandler method, which calls FBClient with a callback
 * that hands the result to a native method. Login, logout, login state and the access token call
 * FBClient directly. Initialize must run first: until then the direct calls do nothing or return
 * defaults, and the posting methods use a null handler.
 */
package com.obtarel.FacebookCppLib;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

public final class FBClientService {
	private static final String TAG = FBClientService.class.getName();
	/**
	 * Shared by every method and null until Initialize, which is why most methods check it before
	 * use.
	 */
	private static FBClient mClient = null;

	/**
	 * msg.what codes. Each code also fixes the type of msg.obj: none for 1 and 2, ShareInfo for 3
	 * and 4, int[] {limit, offset} for 5, UserInfoWithoutPicture[] for 6 and a String title for 7.
	 */
	public static final int HANDLER_GET_LOGIN_USER_INFO = 1;
	public static final int HANDLER_GET_FRIEND_LIST = 2;
	public static final int HANDLER_SHARE_LINK_WITH_DLG = 3;
	public static final int HANDLER_SHARE_LINK = 4;
	public static final int HANDLER_GET_FRIEND_LIST_WITHOUT_PICTURE = 5;
	public static final int HANDLER_GET_USER_PICTURES = 6;
	public static final int HANDLER_OPEN_REQUEST_DIALOG = 7;

	private static Handler sHandler = null;

	public static void Initialize(Activity activity, String appId) {
		// Only the first call creates the client and handler; later calls with another activity or
		// app id are ignored.
		if (mClient == null) {
			mClient = new FBClient(activity, appId);
			// The no-argument Handler binds to the Looper of the current thread, so Initialize
			// must run on a thread that has one. Every handled request then runs on that thread.
			sHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Codes with no case are dropped silently.
					switch (msg.what) {
					case HANDLER_GET_LOGIN_USER_INFO:
						getLoginUserInfoForHandler();
						break;
					case HANDLER_GET_FRIEND_LIST:
						getFriendListForHandler();
						break;
					case HANDLER_SHARE_LINK_WITH_DLG:
						shareLinkWithDialogForHandler((ShareInfo) msg.obj);
						break;
					case HANDLER_SHARE_LINK:
						shareLinkForHandler((ShareInfo) msg.obj);
						break;
					case HANDLER_GET_FRIEND_LIST_WITHOUT_PICTURE:
					{
						// Unpacks in the order getFriendListWithoutPicture packed them: index 0 is
						// the limit, index 1 is the offset.
						final int [] params = (int [])msg.obj;
						getFriendListWithoutPictureForHandler(params[0], params[1]);
					}
						break;
					case HANDLER_GET_USER_PICTURES:
						getUserPicturesForHandler((UserInfoWithoutPicture [])msg.obj);
						break;
					case HANDLER_OPEN_REQUEST_DIALOG:
						openInviteRequestDialogForHandler((String)msg.obj);
						break;
					}
				}
			};
		}
	}

	public static void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		// Forwards the activity result to the client; ignored before Initialize.
		if (mClient != null)
			mClient.onActivityResult(activity, requestCode, resultCode, data);
	}

	/**
	 * Login and Logout
	 */
	public static void login() {
		if (mClient != null) {
			mClient.login(new FBClient.LoginCallback() {
				@Override
				public void onComplete(boolean bLogin) {
					// The login outcome goes unchanged to native code.
					callNativeLoginCallback(bLogin);
				}
			});
		}
	}

	public static boolean isLogin() {
		if (mClient != null) {
			return mClient.isLogin();
		}
		return false;
	}

	public static void logout() {
		if (mClient != null) {
			// Calls logout only while the client reports a login.
			if (mClient.isLogin()) {
				mClient.logout();
			}
		}
	}

	/**
	 * get FB access token
	 */
	public static String getAccessToken() {
		if (mClient != null) 
			return mClient.getAccessToken();
		// Returns an empty string, not null, when there is no client.
		return new String();
	}

	/**
	 * getLoginUserInfo
	 */
	public static void getLoginUserInfo() {
		// Posts a message instead of calling the client; sHandler must already exist.
		Message msg = new Message();
		msg.what = HANDLER_GET_LOGIN_USER_INFO;
		sHandler.sendMessage(msg);
	}

	public static void getLoginUserInfoForHandler() {
		if (mClient != null)
			mClient.getLoginUserInfo(new FBClient.GetUserInfoCallback() {
				@Override
				public void onComplete(int code, FBClient.UserInfo user) {
					callNativeGetLoginUserInfoCallback(code, user);
				}
			});
	}

	/**
	 * getFriendList
	 */
	public static void getFriendList() {
		Message msg = new Message();
		msg.what = HANDLER_GET_FRIEND_LIST;
		sHandler.sendMessage(msg);
	}

	public static void getFriendListForHandler() {
		if (mClient != null)
			mClient.getFriendList(new FBClient.GetUserInfoListCallback() {
				@Override
				public void onComplete(int code, FBClient.UserInfo[] friends) {
					callNativeGetFriendListCallback(code, friends);
				}
			});
	}

	/**
	 * getFriendListWithoutPicture
	 */
	public static void getFriendListWithoutPicture(int limit, int offset) {
		Message msg = new Message();
		msg.what = HANDLER_GET_FRIEND_LIST_WITHOUT_PICTURE;
		// Packs both ints into one array because a Message carries a single obj.
		int [] params = new int[2];
		params[0] = limit;
		params[1] = offset;
		msg.obj = params;
		sHandler.sendMessage(msg);
	}

	public static void getFriendListWithoutPictureForHandler(int limit, int offset) {
		if (mClient != null)
			mClient.getFriendListWithoutPicture(offset, limit, new FBClient.GetUserInfoListCallback() {
				@Override
				public void onComplete(int code, FBClient.UserInfo[] friends) {
					callNativeGetFriendListWithoutPictureCallback(code, friends);
				}
			});
	}

	/**
	 * getUserPictures
	 */
	public static void getUserPictures(UserInfoWithoutPicture[] users) {
		Message msg = new Message();
		msg.what = HANDLER_GET_USER_PICTURES;
		// The message carries a reference to the caller's array, not a copy made here.
		msg.obj = users;
		sHandler.sendMessage(msg);
	}

	public static void getUserPicturesForHandler(UserInfoWithoutPicture[] users) {
		if (mClient != null)
			mClient.getUserPictures(users, new FBClient.GetUserInfoListCallback() {
				@Override
				public void onComplete(int code, FBClient.UserInfo[] friends) {
					callNativeGetUserPicturesCallback(code, friends);
				}
			});
	}

	/**
	 * shareLinkWithDialog
	 */
	public static void shareLinkWithDialog(ShareInfo info) {
		Message msg = new Message();
		msg.what = HANDLER_SHARE_LINK_WITH_DLG;
		msg.obj = info;
		sHandler.sendMessage(msg);
	}

	public static void shareLinkWithDialogForHandler(ShareInfo info) {
		if (mClient != null)
			mClient.shareLinkWithDialog(info, new FBClient.ShareLinkCallback() {
				@Override
				public void onComplete(int code) {
					callNativeShareLinkWithDialogCallback(code);
				}
			});
	}

	/**
	 * shareLink
	 */
	public static void shareLink(ShareInfo info) {
		Message msg = new Message();
		msg.what = HANDLER_SHARE_LINK;
		msg.obj = info;
		sHandler.sendMessage(msg);
	}

	public static void shareLinkForHandler(ShareInfo info) {
		if (mClient != null)
			mClient.shareLink(info, new FBClient.ShareLinkCallback() {
				@Override
				public void onComplete(int code) {
					callNativeShareLinkCallback(code);
				}
			});
	}

	/**
	 * openInviteRequestDialog
	 */
	public static void openInviteRequestDialog(String title) {
		Message msg = new Message();
		msg.what = HANDLER_OPEN_REQUEST_DIALOG;
		msg.obj = title;
		sHandler.sendMessage(msg);
	}

	public static void openInviteRequestDialogForHandler(String title) {
		if (mClient != null)
			mClient.openInviteRequestDialog(title, new FBClient.InviteFriendCallback() {
				@Override
				public void onComplete(int code, String[] invitedFriends) {
					callNativeInviteFriendCallback(code, invitedFriends);
				}
			});
	}

	/**
	 * Callback functions to native code
	 */
	private static native void callNativeLoginCallback(boolean user);

	/**
	 * These methods are implemented in native code. Each one receives, unchanged, the values of
	 * one FBClient callback above.
	 */
	private static native void callNativeGetLoginUserInfoCallback(int code,
			FBClient.UserInfo user);

	private static native void callNativeGetFriendListCallback(int code,
			FBClient.UserInfo[] friends);

	private static native void callNativeGetFriendListWithoutPictureCallback(int code,
			FBClient.UserInfo[] friends);
	
	private static native void callNativeGetUserPicturesCallback(int code,
			FBClient.UserInfo[] friends);

	private static native void callNativeShareLinkWithDialogCallback(int code);

	private static native void callNativeShareLinkCallback(int code);

	private static native void callNativeInviteFriendCallback(int code,
			String[] friends);
}
