package unnamed;

/**
 * 引数チェック用ユーティリティクラス.
 */
public final class ArgumentValidator {

	/**
	 * 文字列チェック.
	 * 
	 * @param str 引数
	 */
	public static void requireNonEmpty(String str) {
		// An empty string fails as well as null. A string of only spaces passes.
		if (str == null || str.length() == 0) {
			throw new IllegalArgumentException("string validate error");
		}
	}

	/**
	 * 文字列チェック.
	 * 
	 * @param strings 引数, 文字列配列
	 */
	public static void requireNonEmptyArray(String[] strings) {
		// Only the array itself is checked. Null or empty elements inside it pass.
		if (strings == null || strings.length == 0) {
			throw new IllegalArgumentException("string array validate error");
		}
	}

	/**
	 * 数値チェック.
	 * 
	 * @param integers 引数, 数値配列
	 */
	public static void requireNonEmptyIntArray(int[] integers) {
		if (integers == null || integers.length == 0) {
			throw new IllegalArgumentException("int array validate error");
		}
	}

}
