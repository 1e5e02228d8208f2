/*
 * Builds GET paths for the regular ranking endpoints, encoding category names with UrlEncoder,
 * appends paging or range parameters, and sends each request through ApiRequest wrapped in a
 * CookedResponseDelegate. Category arguments are checked with ArgumentValidator first. Any
 * rejection reports ILLEGAL_ARGUMENT and sends nothing.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;

public class RegularRankingApi {
    private static final String TAG;

    private RegularRankingApi() {
    }

    /**
     * No checks here: page 2 with itemsPerPage 20 gives
     * /v1/regular_ranking/categories?page=2&ipp=20.
     */
    public static void getRegularRankingCategories(int page, int itemsPerPage, ResponseCallback callbackDelegate) {
        StringBuilder path = new StringBuilder();

        path.append("/v1/regular_ranking/categories");
        path.append("?page=").append(page);
        path.append("&ipp=").append(itemsPerPage);

        new ApiRequest().setPath(path.toString()).sendWrapped(new CookedResponseDelegate(callbackDelegate));
    }

    /**
     * The category becomes a path segment, so it is encoded and must first pass requireNonEmpty.
     */
    public static void getRegularRankings(String category, int page, int itemsPerPage, ResponseCallback callbackDelegate) {
        StringBuilder path = new StringBuilder();

        try {
            ArgumentValidator.requireNonEmpty(category);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.reportError(callbackDelegate, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        path.append("/v1/regular_ranking/categories/").append(UrlEncoder.encode(category));
        path.append("?page=").append(page);
        path.append("&ipp=").append(itemsPerPage);

        new ApiRequest().setPath(path.toString()).sendWrapped(new CookedResponseDelegate(callbackDelegate));
    }

    /**
     * Both names are validated and encoded as separate segments,
     * /categories/<category>/<subCategory>, before paging is added.
     */
    public static void getRegularRankingTopRanks(String category, String subCategory, int page, int itemsPerPage, ResponseCallback callbackDelegate) {
        StringBuilder path = new StringBuilder();

        try {
            ArgumentValidator.requireNonEmpty(category);
            ArgumentValidator.requireNonEmpty(subCategory);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.reportError(callbackDelegate, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        path.append("/v1/regular_ranking/categories/").append(UrlEncoder.encode(category)).append("/").append(UrlEncoder.encode(subCategory));

        path.append("?page=").append(page);
        path.append("&ipp=").append(itemsPerPage);
        new ApiRequest().setPath(path.toString()).sendWrapped(new CookedResponseDelegate(callbackDelegate));
    }

    /**
     * from and to are sent unchecked. player_id is appended only when playerId is non-null;
     * otherwise the request carries just the range.
     */
    public static void getRegularRankingRanksAroundTarget(String category, String subCategory, int from, int to, Integer playerId, ResponseCallback callbackDelegate) {
        StringBuilder path = new StringBuilder();

        try {
            ArgumentValidator.requireNonEmpty(category);
            ArgumentValidator.requireNonEmpty(subCategory);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.reportError(callbackDelegate, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        path.append("/v1/regular_ranking/categories/").append(UrlEncoder.encode(category)).append("/").append(UrlEncoder.encode(subCategory)).append("/around");
        path.append("?from=").append(from);
        path.append("&to=").append(to);
        if (playerId != null) {
            path.append("&player_id=").append(playerId);
        }

        new ApiRequest().setPath(path.toString()).sendWrapped(new CookedResponseDelegate(callbackDelegate));
    }

    static {
        TAG = RegularRankingApi.class.getSimpleName();
    }
}
