package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.body.CookedRequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 誕生日を設定・変更 / setting / modifying the birthday
 * <p>
 * Mobage 環境では未対応 / not supported in the Mobage environment
 */
public class Birthday {

    private static final String TAG = Birthday.class.getSimpleName();

    private Birthday() {
    }

    /**
     * 誕生日を設定・変更 / setting / modifying the birthday
     *
     * @param year     年 / the year
     * @param month    月 (1-12) / the month (1-12)
     * @param callback レスポンスコールバック / the response callback
     */
    public static void setBirthday(
            int year,
            int month,
            ResponseCallback callback
    ) {
        // Checked before the arguments, so under Mobage even an invalid date reports
        // UNSUPPORTED_API_CALLED rather than ILLEGAL_ARGUMENT.
        if (SakashoSystem.dependsOnMobage()) {
            ErrorDispatcher.reportError(callback, ErrorCode.UNSUPPORTED_API_CALLED, null);
            return;
        }

        // 必須のパラメータを検証する / validate the required parameters.
        if (year <= 0 || month <= 0 || 12 < month) {
            // Reached for a year of 0 or below or a month outside 1..12; any positive year passes,
            // as there is no upper bound.
            ErrorDispatcher.reportError(callback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("year", year);
            obj.put("month", month);
        } catch (JSONException e) {
            ErrorDispatcher.reportError(callback, e.getMessage());
            return;
        }
        // Sent only after both fields are in the body; the server's answer reaches the caller
        // through the cooked response delegate.
        new ApiRequest()
                .setPath("/v1/birthday")
                .setMethod(ApiRequest.HttpMethod.POST)
                .setBody(new CookedRequestBody(obj.toString()))
                .sendWrapped((new CookedResponseDelegate(callback)));
    }
}
