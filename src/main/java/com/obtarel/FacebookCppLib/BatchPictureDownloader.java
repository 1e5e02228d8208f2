/*
 * Fills in the picture bytes of a batch of UserInfo records without blocking the UI thread.
 * doInBackground fetches each record's url with a blocking HTTP GET, stores the body in picture
 * and counts the successes. onPostExecute then reports the same array to the
 * GetUserInfoListCallback: 0 when every record got a picture, the download-failed code otherwise.
 * The success counter is shared between the two phases, and an AsyncTask can be executed only
 * once, so each batch needs a new instance.
 */
package com.obtarel.FacebookCppLib;

import android.os.AsyncTask;

import com.obtarel.FacebookCppLib.FBClient.GetUserInfoListCallback;
import com.obtarel.FacebookCppLib.FBClient.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

//
// Picture をバッチで一気にダウンロードする
//
class BatchPictureDownloader extends AsyncTask<UserInfo[], Void, UserInfo[]> {
	
	private GetUserInfoListCallback mCallback;
	/**
	 * Written in doInBackground and read in onPostExecute, which AsyncTask runs after
	 * doInBackground has returned.
	 */
	private int mSucceededNum;
	
	BatchPictureDownloader(GetUserInfoListCallback callback)
	{
		super();
		
		mCallback = callback;
		mSucceededNum = 0;
	}
	
	protected UserInfo[] doInBackground(UserInfo[]... userInfoListList) {

		// picture path をもとに、FB から画像をダウンロード
		UserInfo[] userInfoList = userInfoListList[0];
		// Records are updated in place, so the returned array is the one passed to execute, with
		// picture set wherever a download worked.
		for (int i=0; i<userInfoList.length; i++)
		{
			final UserInfo userInfo = userInfoList[i];
			// A record with no url is skipped and keeps a null picture, yet it still counts toward
			// the total checked in onPostExecute.
			if (userInfo.url != null) {
				
				userInfo.picture = downloadPicture(userInfo.url);
				if (userInfo.picture != null) {
					mSucceededNum++;
				}
			}
		}
		
		return userInfoList;
	}
	
	protected void onPostExecute(UserInfo[] userInfoList) {

		// Example: 3 records with 2 pictures gives 2 != 3, so the download-failed code is sent,
		// but the array still carries both pictures. An empty array gives 0 == 0 and is reported
		// as success.
		if (mSucceededNum == userInfoList.length)
		{
			mCallback.onComplete(0, userInfoList);
		}else {
			// ピクチャのダウンロードに失敗
			mCallback.onComplete(FBClient.ERROR_CODE_DOWNLOAD_FAILED, userInfoList);
		}
	}
	
	/**
	 * 指定されたURLから画像をダウンロードする
	 * @param url 読込先のURL
	 * @return ダウンロードしたbyteデータを返す
	 */
	private byte[] downloadPicture(String url) {
		
		// Any exception while connecting or reading is printed and turns into null, so the caller
		// sees a failure only as a null result.
		DefaultHttpClient client = new DefaultHttpClient();  
		HttpGet request = new HttpGet(url);
		byte[] picture = null;
		
		try {
			HttpResponse response = client.execute(request);
			// An error page, such as a 404, is no picture.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// The body is copied in 4096-byte chunks until read returns -1, and the whole
				// image is held in memory.
				byte[] buffer = new byte[4096];
				int len;
				while ((len = is.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				picture = out.toByteArray();
			} finally {
				// Closing in finally releases the stream even when a read throws; that exception
				// still reaches the outer catch.
				is.close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			picture = null;
		}
		
		return picture;
	}
}
