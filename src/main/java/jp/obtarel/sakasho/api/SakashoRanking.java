/*
 * Static wrappers that forward ranking requests to RankingApi, each with a new
 * SuccessErrorCallbackAdapter built from the caller's callbacks. No argument is checked or changed
 * here, so range checks on ids, types, formats and limits happen further down or not at all.
 */
package jp.obtarel.sakasho.api;

import jp.obtarel.sakasho.api.SakashoSystem.OnError;
import jp.obtarel.sakasho.api.SakashoSystem.OnSuccess;

import unnamed.RankingApi;
import unnamed.SuccessErrorCallbackAdapter;

public class SakashoRanking
{
    private SakashoRanking() {}

    /**
     * Plain int constants for the rankType argument of getRanksAroundSelf and getTopRanks. Because
     * that parameter is an int, values other than 0 or 1 also pass through unchecked.
     */
    public static class RankType {
        public static final int ALL = 0;
        public static final int FRIEND = 1;
    }

    public static void getRankings(OnSuccess onSuccess, OnError onError)
    {
        RankingApi.getRankings(new SuccessErrorCallbackAdapter(onSuccess, onError));
    }

    public static void getRankingRecord(int rankingId,
                                        OnSuccess onSuccess, OnError onError)
    {
        RankingApi.getRankingRecord(rankingId,
                    new SuccessErrorCallbackAdapter(onSuccess, onError));
    }

    /**
     * The format and limit values are passed on as given, with no default for zero or negative
     * values.
     */
    public static void getRanksAroundSelf(int rankingId, int rankType,
                                          int format, int limit,
                                          OnSuccess onSuccess, OnError onError)
    {
        RankingApi.getRanksAroundSelf(rankingId, rankType, format, limit,
                     new SuccessErrorCallbackAdapter(onSuccess, onError));
    }

    public static void getTopRanks(int rankingId, int rankType,
                                   int format, int limit,
                                   OnSuccess onSuccess, OnError onError)
    {
        RankingApi.getTopRanks(rankingId, rankType, format, limit,
                     new SuccessErrorCallbackAdapter(onSuccess, onError));
    }

    /**
     * The score is sent as a double, so integer scores are widened before the request is made.
     */
    public static void updateRankingScore(int rankingId, double scoreDouble,
                                          OnSuccess onSuccess, OnError onError)
    {
        RankingApi.updateRankingScore(rankingId, scoreDouble,
                     new SuccessErrorCallbackAdapter(onSuccess, onError));
    }

    /**
     * Each call builds its own adapter, so overlapping calls never share callback state here.
     */
    public static void claimRankingRewards(int rankingId,
                                           OnSuccess onSuccess, OnError onError)
    {
        RankingApi.claimRankingRewards(rankingId,
                     new SuccessErrorCallbackAdapter(onSuccess, onError));
    }
}
