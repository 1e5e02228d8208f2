package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;

public final class Information {
    /**
     * お知らせリスト取得 / get the notification list
     *
     * @param page
     *            ページ番号 / page number
     * @param itemsPerPage
     *            1ページの件数 / the number of entries per page
     * @param callback
     *            レスポンスコールバック. the response callback
     */
    public static void getInformationList(int page, int itemsPerPage,
                                          ResponseCallback callback) {

        StringBuilder pathb = new StringBuilder();
        pathb.append("/v1/information");
        // page and ipp are appended unchecked; page 1, ipp 20 gives
        // "/v1/information?page=1&ipp=20".
        pathb.append("?page=").append(page);
        pathb.append("&ipp=").append(itemsPerPage);

        ApiRequest request = new ApiRequest().setPath(pathb.toString());
        request.sendWrapped(new CookedResponseDelegate(callback));
    }

    /**
     * informationIdに該当するお知らせ取得 / get the notification that corresponds to the information ID
     *
     * @param informationId
     *            informationId
     * @param callback
     *            レスポンスコールバック. the response callback
     */
    public static void getInformation(int informationId,
                                      ResponseCallback callback) {

        StringBuilder pathb = new StringBuilder();
        pathb.append("/v1/information");
        // informationId 42 gives "/v1/information/42"; there is no range check, so 0 and negative
        // IDs are sent as well.
        pathb.append('/').append(informationId);

        ApiRequest request = new ApiRequest().setPath(pathb.toString());
        request.sendWrapped(new CookedResponseDelegate(callback));
    }
}
