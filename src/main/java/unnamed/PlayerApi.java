/*
 * Builds request paths for reading, saving and searching player data, and sends each through
 * ApiRequest with a CookedResponseDelegate wrapping the caller's callback. Argument checks run
 * before any request: a failed check reports ILLEGAL_ARGUMENT to the callback and nothing is sent.
 * Multi-valued path parts are comma-joined, namespaces through UrlEncoder and integer ids
 * directly.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.body.CookedRequestBody;

public final class PlayerApi {
    /**
     * Values are distinct bits, so a caller can OR one key order and one updated-at order into
     * searchPlayers' sortedBy.
     */
    enum SortOrder {
        KEY_ASC(0x1),
        KEY_DESC(0x2),
        UPDATED_AT_ASC(0x4),
        UPDATED_AT_DESC(0x8);

        private int value;

        SortOrder(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }
    }

    /**
     * Requests /v1/player/ plus the joined namespaces, adding with_token=1 when includeToken is
     * set. Whatever requireNonEmptyArray rejects is reported instead of sent.
     */
    public static void loadPlayerData(String namespaces[], boolean includeToken, ResponseCallback callbackDelegate) {
        try {
            ArgumentValidator.requireNonEmptyArray(namespaces);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.reportError(callbackDelegate, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        StringBuilder path = new StringBuilder();
        path.append("/v1/player/").append(UrlEncoder.joinEncoded(namespaces, ","));
        if (includeToken) {
            path.append("?with_token=1");
        }

        new ApiRequest().setPath(path.toString()).sendWrapped(new CookedResponseDelegate(callbackDelegate));
    }

    /**
     * Uses PATCH unless doPut selects PUT. The body is built from cdrfUrl, and cdrfToken is set on
     * the request separately.
     */
    public static void savePlayerData(String namespaces[], String cdrfUrl, boolean doPut, int[] inventories, String cdrfToken, ResponseCallback callbackDelegate) {
        try {
            ArgumentValidator.requireNonEmptyArray(namespaces);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.reportError(callbackDelegate, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        StringBuilder path = new StringBuilder();
        path.append("/v1/player/").append(UrlEncoder.joinEncoded(namespaces, ","));
        // Optional inventory segment: inventories {3, 5} append /inventories/3,5, and null or
        // empty leaves it out.
        if (inventories != null && inventories.length > 0) {
            path.append('/').append("inventories/");
            for (int i = 0; i < inventories.length; i++) {
                if (i > 0) {
                    path.append(',');
                }
                path.append(inventories[i]);
            }
        }

        ApiRequest.HttpMethod method = ApiRequest.HttpMethod.PATCH;
        if (doPut) {
            method = ApiRequest.HttpMethod.PUT;
        }
        new ApiRequest().setPath(path.toString()).setMethod(method).setCdrfToken(cdrfToken).setBody(new CookedRequestBody(cdrfUrl)).sendWrapped(new CookedResponseDelegate(callbackDelegate));
    }

    /**
     * Both ids and namespaces must be non-empty; ids {7, 9} give /v1/player/7,9/ followed by the
     * joined namespaces.
     */
    public static void getPlayerData(int[] playerIds, String namespaces[], ResponseCallback callbackDelegate) {
        StringBuilder path = new StringBuilder();

        try {
            ArgumentValidator.requireNonEmptyIntArray(playerIds);
            ArgumentValidator.requireNonEmptyArray(namespaces);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.reportError(callbackDelegate, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        path.append("/v1/player/");

        for (int i = 0; i < playerIds.length; i++) {
            if (i > 0) {
                path.append(',');
            }
            path.append(playerIds[i]);
        }

        path.append('/').append(UrlEncoder.joinEncoded(namespaces, ","));
        new ApiRequest().setPath(path.toString()).sendWrapped(new CookedResponseDelegate(callbackDelegate));
    }

    /**
     * Exactly one search condition is allowed: query, a from/to range, or startsWith. For example,
     * query plus startsWith gives count 2 and is rejected, while from=10 alone appends &from=10
     * and passes. page and ipp are appended as given.
     */
    public static void searchPlayers(String key, String query, Integer from, Integer to, String startsWith, boolean friendOnly, String[] namespace, int sortedBy, int page, int ipp, ResponseCallback callbackDelegate) {
        StringBuilder path = new StringBuilder();

        path.append("/v2/player_search");

        path.append("?page=").append(page);
        path.append("&ipp=").append(ipp);

        int count = 0;

        if (query != null) {
            path.append("&query=").append(UrlEncoder.encode(query));
            count++;
        }

        // A range counts once, whether one bound or both are set.
        if (from != null || to != null) {
            count++;

            if (from != null) {
                 path.append("&from=").append(from);
            }

            if (to != null) {
                path.append("&to=").append(to);
            }
        }

        if (startsWith != null) {
            count++;

            path.append("&starts_with=").append(UrlEncoder.encode(startsWith));
        }

        // A key and exactly one search condition are required
        if (key == null || count != 1) {
            // The partly built path is discarded and nothing is sent.
            ErrorDispatcher.reportError(callbackDelegate, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        if (friendOnly) {
            path.append("&friend_only=1");
        }

        path.append("&key=").append(UrlEncoder.encode(key));

        if (namespace != null && namespace.length > 0) {
            path.append("&namespaces=").append(UrlEncoder.joinEncoded(namespace, ","));
        }

        // Ascending wins when both bits of a pair are set. For example, sortedBy 0x5 yields
        // order_by_key=1 and order_by_updated_at=1, and 0 adds neither parameter.
        if ((sortedBy & SortOrder.KEY_ASC.getValue()) != 0) {
            path.append("&order_by_key=1");
        } else if ((sortedBy & SortOrder.KEY_DESC.getValue()) != 0) {
            path.append("&order_by_key=2");
        }

        if ((sortedBy & SortOrder.UPDATED_AT_ASC.getValue()) != 0) {
            path.append("&order_by_updated_at=1");
        } else if ((sortedBy & SortOrder.UPDATED_AT_DESC.getValue()) != 0) {
            path.append("&order_by_updated_at=2");
        }

        new ApiRequest().setPath(path.toString()).sendWrapped(new CookedResponseDelegate(callbackDelegate));
    }
}
