/*
 * Wraps each caller's success and error callbacks in one SuccessErrorCallbackAdapter and hands it,
 * with the arguments unchanged, to AssetApi; the private constructor keeps the class static-only.
 */
package jp.obtarel.sakasho.api;

import unnamed.AssetApi;
import unnamed.SuccessErrorCallbackAdapter;

public class SakashoAsset {

	private SakashoAsset() {
		// NOP
	}

	public static void getAssetList(String os, SakashoSystem.OnSuccess success, SakashoSystem.OnError error) {

		SuccessErrorCallbackAdapter callback = new SuccessErrorCallbackAdapter(success, error);
		AssetApi.getAssetFile(os, callback);
	}

	/**
	 * fileName and md5 reach fetchAssetUpdates unchanged, with no checks here.
	 */
	public static void getAssetListDifference(String fileName, String md5, SakashoSystem.OnSuccess success,
			SakashoSystem.OnError error) {

		SuccessErrorCallbackAdapter callback = new SuccessErrorCallbackAdapter(success, error);
		AssetApi.fetchAssetUpdates(fileName, md5, callback);
	}
}
