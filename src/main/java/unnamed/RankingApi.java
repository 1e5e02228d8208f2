package unnamed;

import jp.obtarel.sakasho.api.SakashoRanking;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.body.CookedRequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request here wraps the callback in CookedResponseDelegate.
 */
public class RankingApi {
    private static final String TAG;

    private RankingApi() {
    }

    /**
     * Requests the list of rankings.
     *
     * @param callbackDelegate The callback
     */
    public static void getRankings(ResponseCallback callbackDelegate) {
        new ApiRequest().
                setPath("/v1/rankings").
                sendWrapped(new CookedResponseDelegate(callbackDelegate));
    }

    /**
     * Returns individual ranking data
     *
     * @param rankingKey       The unique key for ranking
     * @param callbackDelegate The callback
     */
    public static void getRankingRecord(int rankingKey, ResponseCallback callbackDelegate) {
        StringBuilder path = new StringBuilder();
        path.append("/v1/rankings/").append(rankingKey);
        new ApiRequest().setPath(path.toString()).sendWrapped(new CookedResponseDelegate(callbackDelegate));
    }

    /**
     * Request ranking around the logged-in player
     *
     * @param rankingKey       The unique key for ranking
     * @param type             0 for all players, 1 for friends only
     * @param from             Value of the "from" query parameter
     * @param to               Value of the "to" query parameter
     * @param callbackDelegate The callback
     */
    public static void getRanksAroundSelf(int rankingKey, int type, int from, int to, ResponseCallback callbackDelegate) {
        // Example: key 7, type 1, from 1, to 10 gives
        // /v1/rankings/7/rank/friend_around?from=1&to=10. A type other than 0 or 1 is reported and
        // nothing is sent.
        StringBuilder path = new StringBuilder();
        path.append("/v1/rankings/").append(rankingKey).append("/rank");
        if (type == SakashoRanking.RankType.ALL) {
            path.append("/around");
        } else if (type == SakashoRanking.RankType.FRIEND) {
            path.append("/friend_around");
        } else {
            ErrorDispatcher.reportError(callbackDelegate, "Type is not allowed: " + type);
            return;
        }
        path.append("?from=").append(from);
        path.append("&to=").append(to);
        new ApiRequest().setPath(path.toString()).sendWrapped(new CookedResponseDelegate(callbackDelegate));
    }

    /**
     * Returns the top ranks
     *
     * @param rankingKey       The unique key for ranking
     * @param type             0 for all players, 1 for friends only
     * @param page             The page number
     * @param ipp              The number of ranks per page
     * @param callbackDelegate The callback
     */
    public static void getTopRanks(int rankingKey, int type, int page, int ipp, ResponseCallback callbackDelegate) {
        // Example: key 7, type 0, page 2, ipp 20 gives /v1/rankings/7/rank/top?page=2&ipp=20.
        // Other types send nothing.
        StringBuilder path = new StringBuilder();
        path.append("/v1/rankings/").append(rankingKey).append("/rank");
        if (type == SakashoRanking.RankType.ALL) {
            path.append("/top");
        } else if (type == SakashoRanking.RankType.FRIEND) {
            path.append("/friend_top");
        } else {
            ErrorDispatcher.reportError(callbackDelegate, "Type is not allowed: " + type);
            return;
        }
        path.append("?page=").append(page);
        path.append("&ipp=").append(ipp);
        new ApiRequest().setPath(path.toString()).sendWrapped(new CookedResponseDelegate(callbackDelegate));
    }

    /**
     * @param rankingKey The unique key for ranking
     * @param score      The score to post
     */
    public static void updateRankingScore(int rankingKey, double score, ResponseCallback callbackDelegate) {
        StringBuilder path = new StringBuilder();
        path.append("/v1/rankings/").append(rankingKey);
        JSONObject json = new JSONObject();
        // org.json rejects NaN and infinite doubles, so such scores end as "System error" without
        // a request.
        try {
            json.put("score", score);
        } catch (JSONException e) {
            ErrorDispatcher.reportError(callbackDelegate, "System error");
            return;
        }

        new ApiRequest().
                setPath(path.toString()).
                setMethod(ApiRequest.HttpMethod.POST).
                setBody(new CookedRequestBody(json.toString())).
                sendWrapped(new CookedResponseDelegate(callbackDelegate));
    }

    /**
     * Claims the rewards of a ranking.
     */
    public static void claimRankingRewards(int rankingKey, ResponseCallback callbackDelegate) {
        // PUT with no body.
        StringBuilder path = new StringBuilder();
        path.append("/v1/rankings/").append(rankingKey).append("/rewards");
        new ApiRequest().
                setPath(path.toString()).
                setMethod(ApiRequest.HttpMethod.PUT).
                sendWrapped(new CookedResponseDelegate(callbackDelegate));
    }

    static {
        TAG = RankingApi.class.getSimpleName();
    }
}
