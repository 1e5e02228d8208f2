/*
 * Turns a response code, an optional error-code name and a response body into an immutable error
 * value. The byte[] factory decodes the body as UTF-8 JSON, using an empty object when the body is
 * absent or unparsable, then derives the error code and the error_detail text. The String factory
 * first builds a JSON body from a code and message, then reuses the byte[] factory.
 */
package jp.obtarel.sakasho.api;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ErrorCode;
import unnamed.ResponseErrorParser;
import unnamed.JsonUtils;
import unnamed.BodyDecoder;

public class SakashoError {

	private static final String logTag = SakashoError.class.getSimpleName();

	public static SakashoError build(int responseCode, String errorCodeName, byte[] responseBody) {

		JSONObject responseBodyObj = null;
		// A null or zero-length body skips parsing, so responseBodyJSON becomes "{}".
		if (responseBody != null && responseBody.length > 0) {
			String responseBodyStr = BodyDecoder.decodeUtf8(responseBody);
			try {
				responseBodyObj = new JSONObject(responseBodyStr);
			} catch (JSONException e) {
				// Not JSON: an empty object is used below.
			}
		}

		if (responseBodyObj == null) {
			responseBodyObj = new JSONObject();
		}

		// Fallback code name: INTERNAL_CLIENT_ERROR only when responseCode equals that enum's
		// code, otherwise INTERNAL_SERVER_ERROR; it serves as the default only when errorCodeName
		// is null.
		ErrorCode errorCodeEnum = (responseCode == ErrorCode.INTERNAL_CLIENT_ERROR.getCode() ? ErrorCode.INTERNAL_CLIENT_ERROR : ErrorCode.INTERNAL_SERVER_ERROR);

		String errorCode = (errorCodeName == null)
				? JsonUtils.getStringOrDefault(responseBodyObj, "error_code", errorCodeEnum.getName())
				: errorCodeName;

		// optJSONObject yields null when error_detail is absent or not an object, leaving
		// errorDetailJSON null.
		JSONObject errorDetail = responseBodyObj.optJSONObject("error_detail");
		String errorDetailJson = (errorDetail != null ? errorDetail.toString() : null);

		return new SakashoError(responseCode, errorCode, errorDetailJson, responseBodyObj.toString());
	}

	public static SakashoError build(int responseCode, String errorCodeName, String errorMessage) {
		byte[] responseBody = BodyDecoder.encodeUtf8(ResponseErrorParser.buildErrorJson(errorCodeName, errorMessage));
		// Passing null as the name makes the code come from the generated body through
		// getStringOrDefault.
		return build(responseCode, null, responseBody);
	}

	private final int responseCode;
	private final String errorCode;
	private final String errorDetailJSON;
	private final String responseBodyJSON;

	private SakashoError(int responseCode, String errorCode, String errorDetailJSON, String responseBodyJSON) {
		super();

		this.responseCode = responseCode;
		this.errorCode = errorCode;
		this.errorDetailJSON = errorDetailJSON;
		this.responseBodyJSON = responseBodyJSON;
	} 

	@Override
	public final String toString() {
		return "SakashoError [responseCode=" + responseCode + ", errorCode=" + errorCode + ", errorDetailJSON="
				+ errorDetailJSON + ", responseBodyJSON=" + responseBodyJSON + "]";
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorDetailJSON() {
		return errorDetailJSON;
	}

	public String getResponseBodyJSON() {
		return responseBodyJSON;
	}

	public SakashoErrorId getErrorId() {
		return SakashoErrorId.enumOf(errorCode);
	}
}
