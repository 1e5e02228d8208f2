/*
 * Static wrappers for paged regular-ranking queries, which forward every argument unchanged to
 * RegularRankingApi with a fresh SuccessErrorCallbackAdapter. Category and ranking ids are strings
 * here, unlike the int ids in SakashoRanking.
 */
package jp.obtarel.sakasho.api;

import jp.obtarel.sakasho.api.SakashoSystem.OnError;
import jp.obtarel.sakasho.api.SakashoSystem.OnSuccess;

import unnamed.RegularRankingApi;
import unnamed.SuccessErrorCallbackAdapter;

public class SakashoRegularRanking {

	private SakashoRegularRanking() {
	}

	/**
	 * The offset and limit page through the category list as given, with no bounds check here.
	 */
	public static void getRegularRankingCategories(int offset, int limit,
			OnSuccess onSuccess, OnError onError) {
		RegularRankingApi.getRegularRankingCategories(offset, limit, new SuccessErrorCallbackAdapter(
				onSuccess, onError));
	}

	public static void getRegularRankings(String category, int offset,
			int limit, OnSuccess onSuccess, OnError onError) {
		RegularRankingApi.getRegularRankings(category, offset, limit,
				new SuccessErrorCallbackAdapter(onSuccess, onError));
	}

	public static void getRegularRankingTopRanks(String category,
			String rankingId, int offset, int limit, OnSuccess onSuccess,
			OnError onError) {
		RegularRankingApi.getRegularRankingTopRanks(category, rankingId, offset, limit,
				new SuccessErrorCallbackAdapter(onSuccess, onError));
	}

	/**
	 * The target is a boxed Integer, so null can be passed and is forwarded as null.
	 */
	public static void getRegularRankingRanksAroundTarget(String category,
			String rankingId, int format, int limit, Integer target,
			OnSuccess onSuccess, OnError onError) {
		RegularRankingApi.getRegularRankingRanksAroundTarget(category, rankingId, format, limit, target,
				new SuccessErrorCallbackAdapter(onSuccess, onError));
	}

}
