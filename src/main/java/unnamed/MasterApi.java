/*
 * Builds GET requests for master data and schedules. Methods taking ids first validate them,
 * reporting ILLEGAL_ARGUMENT to the callback and sending nothing on failure. Each method then
 * encodes its arguments into the path and sends through ApiRequest.sendWrapped, with the callback
 * wrapped in CookedResponseDelegate. No method here sets a body or enables caching.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;

/**
 * API for accessing master data and schedules.
 *
 */
public class MasterApi {
    private static final String logTag = MasterApi.class.getSimpleName();

    // static methods only
    private MasterApi() {

    }

    public static void getMasterList(final String[] masterIds, final ResponseCallback callback) {
        try {
            ArgumentValidator.requireNonEmptyArray(masterIds);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.reportError(callback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        StringBuilder path = new StringBuilder();
        // Each id is encoded and joined with commas, so {"a","b"} becomes "/v2/master/a,b".
        path.append("/v2/master/").append(UrlEncoder.joinEncoded(masterIds, ","));
        new ApiRequest().setPath(path.toString()).sendWrapped(new CookedResponseDelegate(callback));
    }

    public static void getMasterItem(final String masterId, final int masterItemId, final ResponseCallback callback) {
        try {
            ArgumentValidator.requireNonEmpty(masterId);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.reportError(callback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        final StringBuilder path = new StringBuilder();
        path.append("/v2/master");
        // The name is encoded and the numeric id is appended unencoded. For example, "items" and 5
        // give "/v2/master/items/5", and a negative id keeps its minus sign.
        path.append('/').append(UrlEncoder.encode(masterId));
        path.append('/').append(masterItemId);
        new ApiRequest().setPath(path.toString()).sendWrapped(new CookedResponseDelegate(callback));
    }

    /**
     * <p>Get master items by item IDs.
     * </p>
     *
     * @param masterId  Target master name
     * @param masterItemIds Master entry ids
     * @param callback the callback to receive server response
     */
    public static void getMasterItems(final String masterId, final int[] masterItemIds,
                                      final ResponseCallback callback) {
        try {
            ArgumentValidator.requireNonEmpty(masterId);
            ArgumentValidator.requireNonEmptyIntArray(masterItemIds);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.reportError(callback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        final StringBuilder path = new StringBuilder();
        path.append("/v3/master");
        path.append('/').append(UrlEncoder.encode(masterId)).append('/');
        // Commas go only between ids, so {3,7,9} ends the path with "3,7,9".
        for (int i = 0; i < masterItemIds.length; i++) {
            if (i > 0) {
                path.append(',');
            }
            path.append(masterItemIds[i]);
        }
        final ApiRequest request = new ApiRequest();
        request.setPath(path.toString());
        request.sendWrapped(new CookedResponseDelegate(callback));
    }

    public static void getSchedules(final Integer label, final ResponseCallback callback) {
        final StringBuilder path = new StringBuilder();
        path.append("/v1/schedules");
        // A null label omits the query. Label 2 gives "/v1/schedules?label=2", which is sent as
        // part of the path.
        if (label != null) {
            path.append("?label=").append(label);
        }
        new ApiRequest().setPath(path.toString()).sendWrapped(new CookedResponseDelegate(callback));
    }
}
