/*
 * Reads and updates inventory records through paths built from page parameters or comma-joined ID
 * lists. Each request is sent via sendWrapped with the caller's callback wrapped in a
 * CookedResponseDelegate. Array arguments first pass ArgumentValidator.requireNonEmptyIntArray,
 * and a rejection becomes an ILLEGAL_ARGUMENT error on callback with nothing sent.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import unnamed.ApiRequest.HttpMethod;

/**
 * Inventoryを扱うAPIメソッドを提供するクラスです。<br>
 */

public final class InventoryApi {

    /**
     * Inventoryの一覧を取得します。<br>
     * 
     * @param page 取得ページ
     * @param itemsPerPage 1ページあたりの最大表示件数
     * @param usageTypeId 使用用途指定（負の値の場合は指定なし）
     * @param callback コールバック
     */

    public static void getInventories(int page, int itemsPerPage, int usageTypeId,
            ResponseCallback callback) {

        StringBuilder pathBuff = new StringBuilder();
        pathBuff.append("/v1/inventories");

        pathBuff.append("?page=").append(page);
        pathBuff.append("&ipp=").append(itemsPerPage);
        // A negative usageTypeId means no filter, so the type parameter is omitted. Zero is a real
        // filter, e.g. (1, 20, 0) gives "/v1/inventories?page=1&ipp=20&type=0".
        if (usageTypeId >= 0) {
            pathBuff.append("&type=").append(usageTypeId);
        }

        ApiRequest request = new ApiRequest().setPath(pathBuff.toString());
        request.sendWrapped(new CookedResponseDelegate(callback));
    }

    /**
     * Inventoryの複数取得です。<br>
     * 
     * @param inventoryIds 取得するInventoryID列
     * @param callback コールバック
     */

    public static void getInventoriesByIds(int[] inventoryIds, ResponseCallback callback) {

        StringBuilder pathBuff = new StringBuilder();

        try {
            ArgumentValidator.requireNonEmptyIntArray(inventoryIds);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.reportError(callback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        pathBuff.append("/v1/inventories/");
        // IDs are joined with commas and no trailing separator, e.g. {5, 8, 13} gives
        // "/v1/inventories/5,8,13".
        for (int i = 0; i < inventoryIds.length; ++i) {
            if (i > 0) pathBuff.append(',');
            pathBuff.append(inventoryIds[i]);
        }

        ApiRequest request = new ApiRequest().setPath(pathBuff.toString());
        request.sendWrapped(new CookedResponseDelegate(callback));
    }

    /**
     * Inventoryを更新します。<br>
     * ※ Mobage環境では未対応
     * 
     * @param inventoryIds IDのint配列
     * @param callback コールバック
     */

    public static void updateInventories(int[] inventoryIds, ResponseCallback callback) {

        // The platform check on SakashoSystem runs before argument validation, so when it is true
        // the caller gets UNSUPPORTED_API_CALLED even for an empty array.
        if (SakashoSystem.dependsOnMobage()) {
            ErrorDispatcher.reportError(callback, ErrorCode.UNSUPPORTED_API_CALLED, null);
            return;
        }

        try {
            ArgumentValidator.requireNonEmptyIntArray(inventoryIds);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.reportError(callback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        StringBuilder path = new StringBuilder();
        path.append("/v1/inventories/");
        for (int i = 0; i < inventoryIds.length; i++) {
            if (i > 0) {
                path.append(',');
            }
            path.append(inventoryIds[i]);
        }

        // Uses the same comma-joined path as getInventoriesByIds but is sent as PUT with no body,
        // so the IDs in the path make up the whole request.
        ApiRequest request = new ApiRequest().setPath(path.toString()).setMethod(HttpMethod.PUT);
        request.sendWrapped(new CookedResponseDelegate(callback));
    }
}
