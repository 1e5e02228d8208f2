/*
 * Wraps the Facebook Android SDK's Session, Request and dialog APIs behind callback interfaces
 * that report an int result, 0 for success and mostly negative codes for failure. The constructor
 * and login share one active Session through createSession and store it in mSession, which the
 * Graph requests and the feed web dialog use, so a login or a reopened cached session has to come
 * first, and the Activity must forward onActivityResult for the login and permission flows to
 * finish. User data moves through a chain: friend ids from me/friends, a batch of profile
 * requests, a batch of picture-URL requests, then BatchPictureDownloader for the bytes. Sharing
 * uses the native share dialog when it is available; otherwise it uses a feed web dialog, or a
 * direct me/feed post after publish permission is obtained.
 */
package com.obtarel.FacebookCppLib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//
// Facebook API の wrapper
//
public class FBClient {
	private static final String TAG = "FBClient";

	// API 呼び出しエラーのエラーコード.
	private static final int ERROR_CODE_CANCELED = -2;
	/**
	 * Callbacks report 0 for success and these negative codes for failure.
	 */
	static final int ERROR_CODE_DOWNLOAD_FAILED = -3;	// ピクチャのダウンロードに失敗
	/**
	 * Used for malformed or empty Graph responses, a profile batch that produced no user, a
	 * missing or closed mSession when sharing, and a failed feed post or share web dialog.
	 */
	private static final int ERROR_CODE_FAILED = -4;			// 失敗
	/**
	 * Used when a friend-list response carries an error instead of a body, when publish permission
	 * is refused, and when the invite dialog fails with anything other than cancellation.
	 */
	private static final int ERROR_CODE_PERMISSION = -1;		// パーミッションエラー
	
	// コールバック
    public interface LoginCallback {
        void onComplete(boolean isSucceeded);
    }
    
    public interface GetUserInfoCallback
    {
    	/**
    	 * userInfo is null whenever result is not 0, including the download-failed case.
    	 */
    	void onComplete(int result, UserInfo userInfo);
    }

    public interface GetUserInfoListCallback {
        /**
         * On 0 the array may be empty. With ERROR_CODE_DOWNLOAD_FAILED it is still the full array
         * with some pictures missing. Other failures pass null.
         */
        void onComplete(int result, UserInfo[] userInfos);
    }

    public interface ShareLinkCallback {
        void onComplete(int result);
    }
    
    public interface InviteFriendCallback {
        /**
         * result is 0 with the invited ids; 1 with null when the dialog was cancelled or returned
         * no request id; ERROR_CODE_PERMISSION with null for any other dialog error.
         */
        void onComplete(int result, String[] friendIds);
    }

    // ユーザ情報(ピクチャも含む)
    public class UserInfo {
    	public String userName;
    	public String firstName;
    	public String lastName;
    	public String userId;
        /**
         * Set by BatchPictureDownloader; stays null when the download failed or url was never set.
         */
        public byte[] picture;
    	/**
    	 * Taken from data.url of the {id}/picture response; stays null if that response had an
    	 * error or no data.
    	 */
    	public String url;
    }

	// Facebook のアプリ ID
	private String mAppId;
	
	// 外側のActivity
	private Activity mContext = null;
	
	// ログインするのに必要な session
	private Session mSession = null;
	
	// constructor
	public FBClient(Activity activity, String appId)
	{
		mContext = activity;
		mAppId = appId;
		
		// セッションの作成
		Session session = createSession(); 
		// Only a session rebuilt from a cached token is opened here, which logs a returning user
		// in without UI; in every other state mSession stays null until login runs.
		if (session != null && session.getState() == SessionState.CREATED_TOKEN_LOADED) {
			// The same read permissions that login asks for, so the reopened session matches a
			// fresh login.
			List<String> permissions = Arrays.asList("public_profile", "user_friends");
	    	// SessionRefreshCallback refreshes the granted permissions after the open succeeds, or
	    	// closes the session and clears the token if a status change reports an exception.
	    	session.openForRead(new Session
	    			.OpenRequest(mContext)
	    			.setCallback(new SessionRefreshCallback())
	    			.setPermissions(permissions));
	    	mSession = session;
		}
	}
	
    //
    // onActivityResult の値を次に伝播する.
    // 
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        // mSession is null until the constructor reopened a cached session or login ran, so
        // results that arrive before then are not forwarded.
        if (mSession != null) {
        	mSession.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
    
    //
    // login
    //
    public void login(LoginCallback loginCallback)
    {
    	// セッションを作る
    	Session session = createSession();  
		// createSession never returns null, so the state is read directly. An already open active
		// session completes the login synchronously, with no dialog.
		if (session.getState().isOpened())
		{
			// アクセストークンが取れているので、コールバックをコールする.
			loginCallback.onComplete(true);
			mSession = session;
			
		} else {
		
			//
			// ログイン用のSessionのStatus情報
			//
			class LoginStatusCallback implements Session.StatusCallback {
				// ログイン終了のコールバックを実施するクラス
				private LoginCallback mCallback;
				
				public LoginStatusCallback(LoginCallback callback)
				{
					mCallback = callback;
				}
					
			    @Override
			    public void call(Session session, SessionState state, Exception exception) {
			    	
			    	// mCallback is cleared after the first result, so later status changes of the
			    	// same session never call loginCallback again. A state that is neither opened
			    	// nor carrying an exception is ignored and the wait continues.
			    	if (mCallback != null) {
	    				if (exception != null) {
	    					// あきらかなエラーの時はここ
	    					mCallback.onComplete(false);
	    					mCallback = null;

	    				} else if (session.isOpened()) {
	    					// アクセストークンが取得できたら完了とみなす.
	    					mCallback.onComplete(true);
	    					mCallback = null;
	    				}
	    			}
			    }
			}
			
			// Facebook用のログインを行う
			LoginStatusCallback statusCallback = new LoginStatusCallback(loginCallback);
			// Matches the permissions used when the constructor reopens a cached session.
			List<String> permissions = Arrays.asList("public_profile", "user_friends");
			// A session that is still opening is not opened again; this callback waits for it.
			if (session.getState() == SessionState.OPENING) {
				session.addCallback(statusCallback);
			} else {
				session.openForRead(new Session
						.OpenRequest(mContext)
						.setCallback(statusCallback)
						.setPermissions(permissions));
			}
			// mSession is set before the open completes so that onActivityResult can hand the
			// login result to this session.
			mSession = session;
		}
    }
    
    //
    // logout
    //
    public void logout()
    {
    	// セッション取得して、セッションを閉じる.
        Session session = Session.getActiveSession();
        if (session == null || !session.getState().isOpened()) {
            return;
        }
        // closeAndClearTokenInformation also drops the cached token, so a later constructor finds
        // no CREATED_TOKEN_LOADED state, and createSession builds a new session because this one
        // is closed.
        session.closeAndClearTokenInformation();
    }
    
    //
    // ログイン中であるか
    //
    public boolean isLogin()
    {
        // Reads the SDK's active session, not mSession; after login here the two are the same
        // object because createSession makes its session active.
        Session session = Session.getActiveSession();
        return (session != null && session.getState().isOpened());
    }
    
    //
    // getAccessToken
    //
    public String getAccessToken()
    {
        Session session = Session.getActiveSession();
        if (session != null && session.getState().isOpened()) {
            return session.getAccessToken();
        }else {
            // An empty string, not null, signals that no open session exists, so callers can pass
            // the result on without a null check.
            return new String();
        }
    }
    
    //
    // getLoginUserInfo
    //
    public void getLoginUserInfo(final GetUserInfoCallback getUserInfoCallback)
    {
    	//
    	// コールバック処理
    	//
    	class UserInfoCallback implements GetUserInfoListCallback {
    		private GetUserInfoCallback mCallback;
    		UserInfoCallback(GetUserInfoCallback callback)
    		{
    			mCallback = callback;
    		}
            public void onComplete(int result, UserInfo[] userInfos) {
            	// Only the first element is taken, because the batch for the single id me adds at
            	// most one profile.
            	if (result == 0 && userInfos != null) {
            		mCallback.onComplete(result, userInfos[0]);
            	}else {
            		mCallback.onComplete(result, null);
            	}
            }
    	}

    	// The Graph API resolves me to the logged-in user, so the regular profile, picture and
    	// download chain also serves the current user.
    	getUserInfoList(
    			new String[]{"me"},
    			new UserInfoCallback(getUserInfoCallback));
    }
    
    public void getFriendList(final GetUserInfoListCallback callback)
    {
        // 友人リスト取得のリクエストのパラメータを作成
        Bundle params = new Bundle();
        // A limit of 5000 asks for the friends in a single page; paging links in the response are
        // not followed.
        params.putString("limit", "5000");
        Request request = new Request(mSession, "me/friends", params, null);
        
        //
        // リクエストのレスポンスを受け取った時のコールバッククラス
        //
        class FriendListRequestCallback implements Request.Callback {
        	private GetUserInfoListCallback mCallback;
        	FriendListRequestCallback(GetUserInfoListCallback callback)
        	{
        		mCallback = callback;
        	}
            /**
             * A body with data leads to the id collection. A body without data, or neither a body
             * nor an error, gives ERROR_CODE_FAILED. No body but an error gives
             * ERROR_CODE_PERMISSION, whatever kind the error is.
             */
            public void onCompleted(Response response) {
            	
            	// レスポンスをとる
                GraphObject graphObject = response.getGraphObject();
                FacebookRequestError error = response.getError();
                
                if (graphObject != null) {
                    if (graphObject.getProperty("data") != null) {
                        // ユーザリストが取れているなら、JSON オブジェクトを取得
                        JSONObject rawObject = graphObject.getInnerJSONObject();
                        try {
                        	// rawObject から内部の data objectを特定, data obj から各ユーザID(id)情報を抜き出して、
                        	// ユーザIDリストを作成する.
                            JSONArray jsonArray = rawObject.getJSONArray("data");
                            ArrayList<String> array = new ArrayList<String>();
                            // A friend entry without id makes getString throw, which fails the
                            // whole list with ERROR_CODE_FAILED instead of skipping that one
                            // friend.
                            for (int i=0; i<jsonArray.length(); i++) {
                            	String userID = jsonArray.getJSONObject(i).getString("id");
                            	array.add(userID);
                            }

                            // ユーザIDリストを使って、各友人ユーザの情報(名前等）を取得する.
                            if (array.size() > 0) {
                                // The callback fires only after the whole chain ends. Example: 3
                                // ids make a batch of 3 profile requests, then a picture batch for
                                // each profile that arrived, then one download task.
                                getUserInfoList(array.toArray(new String[array.size()]), mCallback);
                            }else {
                            	// Having no friends counts as success with an empty array, and no
                            	// request batch is started.
                            	mCallback.onComplete(0, new UserInfo[0]);
                            }
                            
                        } catch (Exception e) {
                        	mCallback.onComplete(ERROR_CODE_FAILED, null);
                        }
                        
                    } else {
                    	mCallback.onComplete(ERROR_CODE_FAILED, null);
                    }
                    
                } else if (error != null) {
                	mCallback.onComplete(ERROR_CODE_PERMISSION, null);
                	
                } else {
                	mCallback.onComplete(ERROR_CODE_FAILED, null);
                }
            }
        }
        request.setCallback(new FriendListRequestCallback(callback));
        
        // リクエストを投げる.
        request.executeAsync();
    }
    
    public void getFriendListWithoutPicture(int offset, int limit, final GetUserInfoListCallback callback)
    {
    	// 友人リスト取得のリクエストのパラメータを作成
    	Bundle params = new Bundle();
    	// offset and limit page through me/friends. Example: offset 100 with limit 50 asks for the
    	// 50 friends after the first 100.
    	params.putString("limit", Integer.toString(limit));
    	params.putString("offset", Integer.toString(offset));
    	Request request = new Request(mSession, "me/friends", params, null);
    	
    	//
    	// リクエストのレスポンスを受け取った時のコールバッククラス
    	//
    	class FriendListWithoutPictureRequestCallback implements Request.Callback {
    		private GetUserInfoListCallback mCallback;
    		FriendListWithoutPictureRequestCallback(GetUserInfoListCallback callback)
    		{
    			mCallback = callback;
    		}
    		/**
    		 * Same response handling as getFriendList, except that the ids go on to
    		 * getUserInfoListWithoutPicture, so the results carry names and ids only, with url and
    		 * picture left null.
    		 */
    		public void onCompleted(Response response) {
    			
    			// レスポンスをとる
    			GraphObject graphObject = response.getGraphObject();
    			FacebookRequestError error = response.getError();
    			
    			if (graphObject != null) {
    				if (graphObject.getProperty("data") != null) {
    					// ユーザリストが取れているなら、JSON オブジェクトを取得
    					JSONObject rawObject = graphObject.getInnerJSONObject();
    					try {
    						// rawObject から内部の data objectを特定, data obj から各ユーザID(id)情報を抜き出して、
    						// ユーザIDリストを作成する.
    						JSONArray jsonArray = rawObject.getJSONArray("data");
    						ArrayList<String> array = new ArrayList<String>();
    						for (int i=0; i<jsonArray.length(); i++) {
    							String userID = jsonArray.getJSONObject(i).getString("id");
    							array.add(userID);
    						}
    						
    						// ユーザIDリストを使って、各友人ユーザの情報(名前等）を取得する.
    						if (array.size() > 0) {
    							getUserInfoListWithoutPicture(array.toArray(new String[array.size()]), mCallback);
    							
    						}else {
    							// An empty page is reported as success with an empty array, the
    							// same as in getFriendList.
    							mCallback.onComplete(0, new UserInfo[0]);
    						}
    						
    					} catch (Exception e) {
    						mCallback.onComplete(ERROR_CODE_FAILED, null);
    					}
    					
    				} else {
    					mCallback.onComplete(ERROR_CODE_FAILED, null);
    				}
    				
    			} else if (error != null) {
    				mCallback.onComplete(ERROR_CODE_PERMISSION, null);
    				
    			} else {
    				mCallback.onComplete(ERROR_CODE_FAILED, null);
    			}
    		}
    	}
    	request.setCallback(new FriendListWithoutPictureRequestCallback(callback));
    	
    	// リクエストを投げる.
    	request.executeAsync();
    }

    public void getUserPictures(UserInfoWithoutPicture[] userInfoList, final GetUserInfoListCallback callback)
    {
    	// An empty input is answered synchronously with success, before any request is built.
    	if (userInfoList.length == 0)
    	{
			callback.onComplete(0, new UserInfo[0]);
			return;
    	}
    	
    	// Only the two names, the user name and the id are copied into new UserInfo objects, so
    	// url and picture start null and are filled by getUserPicture and the downloader.
    	ArrayList<UserInfo> array = new ArrayList<UserInfo>();
    	for(int i=0; i<userInfoList.length; i++)
    	{
    		UserInfo userInfo = new UserInfo();
    		userInfo.userName = userInfoList[i].userName;
    		userInfo.firstName = userInfoList[i].firstName;
    		userInfo.lastName = userInfoList[i].lastName;
    		userInfo.userId = userInfoList[i].userId;
    		array.add(userInfo);
    	}
    	// Skips the profile batch and goes straight to picture URLs and downloads for the given
    	// users.
    	getUserPicture(array.toArray(new UserInfo[array.size()]), callback);
    }
    
    public void shareLinkWithDialog(ShareInfo linkInfo, final ShareLinkCallback callback)
    {
    	// canPresentShareDialog decides whether the native share dialog of the Facebook app can be
    	// shown; that path does not use mSession.
    	if (FacebookDialog.canPresentShareDialog(mContext.getApplicationContext(), 
    			FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
    		
    		// Facebook App Dialog による共有ができる場合
    		
    		// リンク情報をセットして、ダイアログを表示する.
    		FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(mContext)
    		.setName(linkInfo.name)
    		.setCaption(linkInfo.caption)
    		.setDescription(linkInfo.description)
    		.setLink(linkInfo.link)
    		.setPicture(linkInfo.picture)
    		.build();
    		shareDialog.present();

    		// 0 is reported as soon as the dialog is presented, before the user posts or cancels.
    		callback.onComplete(0);
    		
    	} else if (mSession == null || mSession.getState().isOpened() == false) {
    		// As in shareLink, the web dialog needs an open mSession; -4 is returned at once.
    		callback.onComplete(ERROR_CODE_FAILED);
    	} else {
    		
    		// Facebook App Dialog による共有ができない場合

    		// リンク情報で Web Dialog を表示する場合
    		Bundle params = new Bundle();
    		// Same keys and values that publishLink posts, so both sharing paths send identical
    		// link fields.
    		params.putString("name", linkInfo.name);
    		params.putString("caption", linkInfo.caption);
    		params.putString("description", linkInfo.description);
    		params.putString("link", linkInfo.link);
    		params.putString("picture", linkInfo.picture);

    		//
    		// Web Dialog の結果を受け取るコールバッククラス
    		//
    		class ShareDialogListener implements WebDialog.OnCompleteListener {
                
            	private ShareLinkCallback mCallback;
            	
            	ShareDialogListener(ShareLinkCallback callback)
            	{
            		mCallback = callback;
            	}
            	
                /**
                 * A dialog that closes without an error reports 0, whether or not values holds a
                 * request key. Any error, user cancellation included, reports ERROR_CODE_FAILED.
                 */
                @Override
                public void onComplete(Bundle values, FacebookException error) {
                    // Webダイアログ終了後のコールバック
                    if (error != null) {
                    	mCallback.onComplete(ERROR_CODE_FAILED);
                        
                    } else {
                        final String postId = values.getString("request");
                        if (postId != null) {
                        	mCallback.onComplete(0);
                        } else {
                        	mCallback.onComplete(0);
                        }
                    }
                }
            }
            
            // Web Dialog をコンストラクトしている
            WebDialog feedDialog = (
                    new WebDialog.FeedDialogBuilder(mContext,
                    		mSession,
                            params))
            		.setOnCompleteListener(new ShareDialogListener(callback))
                    .build();
            // The dialog runs on mSession, which the check above proved open.
            feedDialog.show();    		
    	}
    }
    
    public void shareLink(ShareInfo linkInfo, final ShareLinkCallback callback)
    {
        // Both the direct post and the permission request need the session opened by login or by
        // the constructor.
        if (mSession == null || mSession.getState().isOpened() == false) {

        	callback.onComplete(ERROR_CODE_FAILED);
        	
        } else {
        
        	// publish_actions is requested only when it is missing, so once it has been granted,
        	// later shares post without a prompt.
        	if (mSession.isPermissionGranted("publish_actions")) {
        		// Publish 権限が存在しているので、そのままメッセージを投稿する.
        		publishLink(linkInfo, callback);
        	} else {

                //
                // Publish Pernission を取得できた/できない場合のコールバッククラス
                //
                class PublishPermissionCallback implements Session.StatusCallback {
                	
                	private ShareInfo mShareInfo;
                	private ShareLinkCallback mCallback;

                	PublishPermissionCallback(ShareInfo linkInfo, ShareLinkCallback callback)
                	{
                		mShareInfo = linkInfo;
                		mCallback = callback;
                	}
                	
                    @Override
                    public void call(Session session, SessionState state, Exception exception) {
                    	
                        // Only the first status change counts. It goes on to publish when the
                        // permission was granted; otherwise a permission error is reported.
                        session.removeCallback(this);
                        if (exception == null && session.isPermissionGranted("publish_actions")) {
                        	// Publish 権限のチェックができたら, owner へ feed を投稿する.
                        	publishLink(mShareInfo, mCallback);
                        } else {
                        	mCallback.onComplete(ERROR_CODE_PERMISSION);
                        }
                    }
                }
            	
                // Publish 権限の requsest を投げる
                Session.NewPermissionsRequest permissionRequest = new Session
                		.NewPermissionsRequest(mContext, "publish_actions")
                		// コールバック情報をつける. 
                		.setCallback(new PublishPermissionCallback(linkInfo, callback));
                // The permission UI reports back through onActivityResult on this mSession, which
                // then triggers PublishPermissionCallback.
                mSession.requestNewPublishPermissions(permissionRequest);
        	}
        }
    }

    // 
    // publish 権限が取得できたら feed にメッセージを投稿する.
    //
    private void publishLink(ShareInfo linkInfo, final ShareLinkCallback callback)
    {
		// Posts to the user's feed without a dialog. It requires an open mSession that holds
		// publish_actions, which shareLink ensures before calling.
		Bundle params = new Bundle();
		params.putString("name", linkInfo.name);
		params.putString("caption", linkInfo.caption);
		params.putString("description", linkInfo.description);
		params.putString("link", linkInfo.link);
		params.putString("picture", linkInfo.picture);

		//
		// Publish の処理が終わった時に、結果を受け取るコールバッククラス
		//
        class PublishRequestCallback implements Request.Callback {
        	
        	private ShareLinkCallback mCallback;
        	
        	PublishRequestCallback(ShareLinkCallback callback)
        	{
        		mCallback = callback;
        	}
        	
            public void onCompleted(Response response) {
                FacebookRequestError error = response.getError();
                
                // Any Graph error here, a permission error included, maps to ERROR_CODE_FAILED.
                if (error != null) {
                    mCallback.onComplete(ERROR_CODE_FAILED);
                } else {
                	mCallback.onComplete(0);
                }
            }
        }
        
		// POST to me/feed, with the link fields as form parameters.
		Request request = new Request(mSession, "me/feed", params, HttpMethod.POST, new PublishRequestCallback(callback));
		request.executeAsync();
    }

    //
    // 友人向けのメッセージを投稿する
    //
    public void openInviteRequestDialog(String message, final InviteFriendCallback callback)
    {
        Bundle params = new Bundle();
        params.putString("message", message);

        //
        // Request Post のための Dialog の終了時に結果を受け取るクラス
        //
        class InviteDialogListener implements WebDialog.OnCompleteListener {

        	private InviteFriendCallback mCallback;
        	
        	public InviteDialogListener(InviteFriendCallback callback) {
        		mCallback = callback;
        	}
        	
            @Override
            public void onComplete(Bundle values,
                    FacebookException error) {
                if (error != null) {
                    if (error instanceof FacebookOperationCanceledException) {
                    	// Cancellation is reported as 1, a positive value that is distinct from
                    	// both 0 and the negative error codes.
                    	mCallback.onComplete(1, null);
                    } else {
                    	mCallback.onComplete(ERROR_CODE_PERMISSION, null);
                    }
                } else {
                    // A result without a request id is reported as 1, the same as cancellation.
                    final String requestId = values.getString("request");
                    if (requestId != null) {
                    	// "to" で始まるキーから招待先のユーザIDを集める
                        ArrayList<String> array = new ArrayList<String>();
                        for (String key : values.keySet())	{
                        	// Each key that starts with to adds one recipient id. Bundle key order
                        	// is not defined, so the ids need not follow the order in which the
                        	// user picked them.
                        	if (key.startsWith("to")) {
                        		String to = values.getString(key);
                        		array.add(to);
                        	}
                        }
                        mCallback.onComplete(0, array.toArray(new String[array.size()]));
                    } else {
                        mCallback.onComplete(1, null);
                    }
                }   
            }

        }
        
        // リクエスト用のダイアログを出す.
        WebDialog feedDialog = (new WebDialog.RequestsDialogBuilder(mContext,
        		Session.getActiveSession(),                 
                params))
                .setOnCompleteListener(new InviteDialogListener(callback))
                .build();
        
        // 表示する.
        feedDialog.show();
    }

    //
    // FB 認証してるユーザIDからユーザ名等の情報を取得する
    //
    private void getUserInfoListWithoutPicture(final String[] userIds, final GetUserInfoListCallback callback)
    {
        // リクエストのバッチ処理を作成する.
        RequestBatch requestBatch = new RequestBatch();
        // Shared by every per-id callback and the batch callback. Entries are added in response
        // order, and an id whose request failed adds nothing.
        final ArrayList<UserInfo> userInfoList = new ArrayList<UserInfo>();

        // ユーザIDリストを回して, リクエストバッチを登録する.
        for (int i=0; i<userIds.length; i++) {
            
        	// Formatting with %s turns a null id into the literal path null instead of a null
        	// graph path.
        	final String userId = String.format("%s", userIds[i]);
            // A plain GET on the id; the response is read for name, first_name, last_name and id.
            Request userInfoRequest = new Request(mSession, userId);
            
            //
            // UserInfoList取得のコールバッククラス
            //
            class UserInfoRequestCallback implements Request.Callback {
            	
            	private ArrayList<UserInfo> mUserInfoList;
            	UserInfoRequestCallback(ArrayList<UserInfo> userInfoList)
            	{
            		mUserInfoList = userInfoList;
            	}
            				
                @Override
                public void onCompleted(Response response) {
                	
                	// (ユーザ単体の）レスポンスを受け取って、情報をもらう
                    GraphObject graphObject = response.getGraphObject();
                    FacebookRequestError error = response.getError();
                    
                    // A response that has an error, no body or no id is dropped silently, so the
                    // result can be shorter than userIds. Example: 5 ids with 2 failures yield 3
                    // entries and result 0.
                    if (graphObject != null && error == null) {
                        if (graphObject.getProperty("id") != null) {
                            String userName = (String) graphObject.getProperty("name");
                            String firstName = (String) graphObject.getProperty("first_name");
                            String lastName = (String) graphObject.getProperty("last_name");
                        	String id = (String) graphObject.getProperty("id");
                    		UserInfo userInfo = new UserInfo();
                    		userInfo.userName = userName;
                    		userInfo.firstName = firstName;
                    		userInfo.lastName = lastName;
                    		userInfo.userId = id;
                            mUserInfoList.add(userInfo);
                        }
                    }
                }
            }
            userInfoRequest.setCallback(new UserInfoRequestCallback(userInfoList));
            requestBatch.add(userInfoRequest);
        }
        
        // リクエストがすべて完了したときに最終的に呼ばれるコールバッククラス
        class BatchUserInfoCallback implements RequestBatch.Callback {

        	private ArrayList<UserInfo> mUserInfoList;
        	private int mUserIdCount;
        	private GetUserInfoListCallback mCallback;

        	BatchUserInfoCallback(ArrayList<UserInfo> userInfoList, int userIdCount, GetUserInfoListCallback callback)
        	{
        		mUserInfoList = userInfoList;
        		mUserIdCount = userIdCount;
        		mCallback = callback;
        	}
        	
        	@Override
        	public void onBatchCompleted(RequestBatch requestBatch) {	
        		// 一通りのリクエストを終えたので、集計
            
        		if (mUserInfoList.size() == 0) {
        			mCallback.onComplete(ERROR_CODE_FAILED, null);
                    
                } else {
                    final int failedNum = mUserIdCount - mUserInfoList.size();
                    final int succeededNum = mUserInfoList.size();
                    
                    // Ends the chain without pictures, so url and picture stay null in every
                    // entry.
                    mCallback.onComplete(0, mUserInfoList.toArray(new UserInfo[mUserInfoList.size()]));
                }
            }
        }
        
        // 最後にリクエストのコールバックを登録して、リクエストを実行する.
        requestBatch.addCallback(new BatchUserInfoCallback(userInfoList, userIds.length, callback));
        requestBatch.executeAsync();
    }

    //
    // FB 認証してるユーザIDからユーザ名等の情報を取得する
    //
    private void getUserInfoList(final String[] userIds, final GetUserInfoListCallback callback)
    {
        // リクエストのバッチ処理を作成する.
        RequestBatch requestBatch = new RequestBatch();
        // Same collection scheme as getUserInfoListWithoutPicture, but the finished list continues
        // to the picture step instead of going to the caller.
        final ArrayList<UserInfo> userInfoList = new ArrayList<UserInfo>();

        // ユーザIDリストを回して, リクエストバッチを登録する.
        for (int i=0; i<userIds.length; i++) {
            
        	final String userId = String.format("%s", userIds[i]);
            Request userInfoRequest = new Request(mSession, userId);
            
            //
            // UserInfoList取得のコールバッククラス
            //
            class UserInfoListRequestCallback implements Request.Callback {
            	
            	private ArrayList<UserInfo> mUserInfoList;
            	UserInfoListRequestCallback(ArrayList<UserInfo> userInfoList)
            	{
            		mUserInfoList = userInfoList;
            	}
            				
                @Override
                public void onCompleted(Response response) {
                	
                	// (ユーザ単体の）レスポンスを受け取って、情報をもらう
                    GraphObject graphObject = response.getGraphObject();
                    FacebookRequestError error = response.getError();
                    
                    // Failed or id-less responses are skipped here too, so the list holds only the
                    // users whose profile arrived.
                    if (graphObject != null && error == null) {
                        if (graphObject.getProperty("id") != null) {
                            String userName = (String) graphObject.getProperty("name");
                            String firstName = (String) graphObject.getProperty("first_name");
                            String lastName = (String) graphObject.getProperty("last_name");
                        	String id = (String) graphObject.getProperty("id");
                    		UserInfo userInfo = new UserInfo();
                    		userInfo.userName = userName;
                    		userInfo.firstName = firstName;
                    		userInfo.lastName = lastName;
                    		userInfo.userId = id;
                            mUserInfoList.add(userInfo);
                        }
                    }
                }
            }
            userInfoRequest.setCallback(new UserInfoListRequestCallback(userInfoList));
            requestBatch.add(userInfoRequest);
        }
        
        // リクエストがすべて完了したときに最終的に呼ばれるコールバッククラス
        class BatchUserInfoListCallback implements RequestBatch.Callback {

        	private ArrayList<UserInfo> mUserInfoList;
        	private int mUserIdCount;
        	private GetUserInfoListCallback mCallback;

        	BatchUserInfoListCallback(ArrayList<UserInfo> userInfoList, int userIdCount, GetUserInfoListCallback callback)
        	{
        		mUserInfoList = userInfoList;
        		mUserIdCount = userIdCount;
        		mCallback = callback;
        	}
        	
        	@Override
        	public void onBatchCompleted(RequestBatch requestBatch) {	
        		// 一通りのリクエストを終えたので、集計
            
        		if (mUserInfoList.size() == 0) {
        			mCallback.onComplete(ERROR_CODE_FAILED, null);
                    
                } else {
                    final int failedNum = mUserIdCount - mUserInfoList.size();
                    final int succeededNum = mUserInfoList.size();
                    
                    // Only users whose profile arrived go on to the picture step, so missing
                    // profiles are never counted as failed downloads later.
                    getUserPicture(
                    		mUserInfoList.toArray(new UserInfo[mUserInfoList.size()]),
                    		mCallback);
                }
            }
        }
        
        // 最後にリクエストのコールバックを登録して、リクエストを実行する.
        requestBatch.addCallback(new BatchUserInfoListCallback(userInfoList, userIds.length, callback));
        requestBatch.executeAsync();
    }
    
    private void getUserPicture(UserInfo[] userInfoList, final GetUserInfoListCallback callback)
    {
        RequestBatch requestBatch = new RequestBatch();

    	for (int i=0; i<userInfoList.length; i++)
    	{
    		UserInfo userInfo = userInfoList[i];
            Bundle params = new Bundle();
            // redirect=0 makes the picture endpoint answer with JSON that holds data.url instead
            // of redirecting to the image; type=large asks for the large size.
            params.putString("redirect","0");
            params.putString("type","large");
            
            // Example: userId 123 gives the path 123/picture. A null userId gives null/picture,
            // which fails and leaves url null.
            String userPicPath = String.format("%s/picture", userInfo.userId);
            Request userPicRequest = new Request(mSession, userPicPath, params, null);

            //
            // PictureList取得のコールバッククラス
            //
            class PictureRequestCallback implements Request.Callback{
            	
            	private UserInfo mUserInfo;
            	
            	PictureRequestCallback(UserInfo userInfo)
            	{
            		mUserInfo = userInfo;
            	}

                @Override
                public void onCompleted(Response response) {
                	
                	// 指定したユーザのピクチャーパスを解析する.
                    GraphObject graphObject = response.getGraphObject();
                    FacebookRequestError error = response.getError();
                    
                    // Any error or missing data.url leaves url null. BatchPictureDownloader skips
                    // such a record and later counts it as a failed download.
                    if (graphObject != null && error == null) {
                
                        if (graphObject.getProperty("data") != null) {
                            JSONObject rawObject = graphObject.getInnerJSONObject();
                            try {
                                JSONObject result = rawObject.getJSONObject("data");
                                String picUrl = result.getString("url");
                                mUserInfo.url = picUrl;
                                
                            } catch (Exception e) {
                            	e.printStackTrace();
                            }
                        }
                    }
                }
            }
            userPicRequest.setCallback(new PictureRequestCallback(userInfo));
            
        	requestBatch.add(userPicRequest);
    	}

    	//
        // UserPic RequestBatch
        //
        class BatchPictureCallback implements RequestBatch.Callback {
        	
        	private UserInfo[] mUserInfoList;
        	private GetUserInfoListCallback mCallback;
        	
        	BatchPictureCallback(UserInfo[] userInfoList, GetUserInfoListCallback callback)
        	{
        		mUserInfoList = userInfoList;
        		mCallback = callback;
        	}
        	
        	@Override
        	public void onBatchCompleted(RequestBatch requestBatch) {
        		// userPic が取れたので、urlからピクチャをダウンロードする
        		BatchPictureDownloader downloader = new BatchPictureDownloader(mCallback);
        		// Runs only after every picture request has finished, so each url is either set or
        		// known to be missing. The array holds the same objects the per-request callbacks
        		// updated, and a new downloader is needed each time because an AsyncTask executes
        		// only once.
        		downloader.execute(mUserInfoList);
            }
        }
        
        // 最後のコールバックを登録する.
        requestBatch.addCallback(new BatchPictureCallback(userInfoList, callback));
        requestBatch.executeAsync();
    }
    
    private Session createSession()
    {
    	// セッションを作成
        Session session = Session.getActiveSession();
        // A closed session cannot be reopened, so a new one is built for mAppId. Otherwise the
        // existing active session is reused in whatever state it is in, including one that is
        // still opening.
        if (session == null || session.getState().isClosed()) {
            session = new Session.Builder(mContext).setApplicationId(mAppId).build();
            // Making it active lets isLogin, logout, getAccessToken and the invite dialog, which
            // read the active session, work on this same session.
            Session.setActiveSession(session);
        }
        return session;
    }

    //
    // 保存済みトークンでセッションを開いた後、一度だけ権限を更新する Session Status callback
    //
    private class SessionRefreshCallback implements Session.StatusCallback {

    	/**
    	 * mRefreshed limits refreshPermissions to the first status change without an error.
    	 */
    	private boolean mRefreshed = false;
    	
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            // An exception on any status change closes the session and wipes the cached token, so
            // the next constructor will not try that token again.
            if (exception != null) {
                session.closeAndClearTokenInformation();
            } else if (mRefreshed == false) {
                // refreshPermissions fetches the currently granted permissions, so later
                // isPermissionGranted checks, such as publish_actions in shareLink, use that list.
                session.refreshPermissions();
                mRefreshed = true;
            }
        }
    }
}
