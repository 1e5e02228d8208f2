package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;

/**
 * API for accessing game communication template and text resources.
 *
 */
public class TemplateApi {
    private static final String logTag = TemplateApi.class.getSimpleName();

    // static methods only
    private TemplateApi() {

    }

    /**
     * Obtain and render a specified template to string.
     *
     * @param templateId the template ID to obtain. Must be non-empty
     * @param callback the callback to receive server response
     */
    public static void renderTemplate(final String templateId, final ResponseCallback callback) {
        // An invalid id is reported as ILLEGAL_ARGUMENT through the callback and nothing is sent.
        try {
            ArgumentValidator.requireNonEmpty(templateId);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.reportError(callback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        StringBuilder path = new StringBuilder();
        // The encoded id is one path segment, giving "/v1/template/<encoded id>/rendered".
        path.append("/v1/template/").append(UrlEncoder.encode(templateId)).append("/rendered");
        new ApiRequest().setPath(path.toString()).sendWrapped(new CookedResponseDelegate(callback));
    }
}
