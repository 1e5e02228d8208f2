/*
 * Holds one player-search filter as a key plus one condition: an exact value, a numeric range or a
 * string prefix, along with a friends-only flag. The static factories each build one kind of
 * filter through chained setters, and SakashoPlayerData.searchForPlayer reads every getter and
 * passes the values on to the search request.
 */
package jp.obtarel.sakasho.api;

/**
 * Criteria to be used in searching another player.
 *
 */
public class SakashoPlayerCriteria {
	public String key;
	public String equalTo;
	public Integer numberFrom;
	public Integer numberTo;
	public String stringStartsWith;
	/**
	 * Defaults to false, and no factory sets it, so a friends-only search needs setOnlyFriends
	 * called on the built criteria.
	 */
	public boolean onlyFriends;

	public static SakashoPlayerCriteria newCriteriaEqualTo(String key, String equalTo) {
		return new SakashoPlayerCriteria().setKey(key).setEqualTo(equalTo);
	}

	/**
	 * Stores the number as its decimal string, so 42 becomes "42" in the same equalTo field the
	 * String overload uses.
	 */
	public static SakashoPlayerCriteria newCriteriaEqualTo(String key, int equalTo) {
		return new SakashoPlayerCriteria().setKey(key).setEqualTo(String.valueOf(equalTo));
	}

	/**
	 * Either bound may be null; the value is stored as given, with no check that numberFrom is at
	 * most numberTo.
	 */
	public static SakashoPlayerCriteria newCriteriaFromTo(String key, Integer numberFrom, Integer numberTo) {
		return new SakashoPlayerCriteria().setKey(key).setNumberFrom(numberFrom).setNumberTo(numberTo);
	}

	public static SakashoPlayerCriteria newCriteriaStartsWith(String key, String stringStartsWith) {
		return new SakashoPlayerCriteria().setKey(key).setStringStartsWith(stringStartsWith);
	}

	public String getKey() {
		return key;
	}

	/**
	 * Each setter returns this, which lets the factories chain calls on one new instance.
	 */
	public SakashoPlayerCriteria setKey(String key) {
		this.key = key;
		return this;
	}

	public String getEqualTo() {
		return equalTo;
	}

	public SakashoPlayerCriteria setEqualTo(String equalTo) {
		this.equalTo = equalTo;
		return this;
	}

	public Integer getNumberFrom() {
		return numberFrom;
	}

	public SakashoPlayerCriteria setNumberFrom(Integer numberFrom) {
		this.numberFrom = numberFrom;
		return this;
	}

	public Integer getNumberTo() {
		return numberTo;
	}

	public SakashoPlayerCriteria setNumberTo(Integer numberTo) {
		this.numberTo = numberTo;
		return this;
	}

	public String getStringStartsWith() {
		return stringStartsWith;
	}

	public SakashoPlayerCriteria setStringStartsWith(String stringStartsWith) {
		this.stringStartsWith = stringStartsWith;
		return this;
	}

	public boolean getOnlyFriends() {
		return onlyFriends;
	}

	public SakashoPlayerCriteria setOnlyFriends(boolean onlyFriends) {
		this.onlyFriends = onlyFriends;
		return this;
	}
}
