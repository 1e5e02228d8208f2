package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * UTF-8 percent-encoding of one path segment or query value.
 */
public final class UrlEncoder {
	private UrlEncoder() {
	}

	public static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Can't happen!", e);
		}
	}

	/**
	 * Encodes each value and joins them with the separator, which is not encoded.
	 */
	public static String joinEncoded(String[] values, String separator) {
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(encode(values[i]));
		}
		return sb.toString();
	}
}
