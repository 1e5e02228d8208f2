package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

    /**
     * Safe wrapper for {@link JSONObject#optString(String, String)}.
     * Returns the default value when the mapping is JSON null, instead of the "null" string.
     * 
     * @param jsonObject which contains {@code key}.
     * @param key the key for getting the value from {@code jsonObject}.
     * @param defaultValue default value to be returned if {@code key} doesn't exist on {@code jsonObject} or it's mapping value was null. 
     * @return value obtained from {@code jsonObject}.
     */
    public static String getStringOrDefault(JSONObject jsonObject, String key, String defaultValue) {
        // isNull is true both for a missing key and for JSON null, so either case returns
        // defaultValue.
        if (jsonObject.isNull(key)) {
            return defaultValue;
        }
        
        // Non-string values such as numbers come back as their string form, e.g. 5 becomes "5".
        return jsonObject.optString(key, defaultValue);
    }

    /**
     * Safe wrapper for {@link JSONObject#getString(String)}.
     * Returns null when the mapping exists and is JSON null, instead of the "null" string.
     * 
     * @param jsonObject which contains {@code key}.
     * @param key the key for getting the value from {@code jsonObject}.
     * @return value obtained from {@code jsonObject}.
     */
    public static String getStringOrNull(JSONObject jsonObject, String key) throws JSONException {
        // A missing key falls through to getString, which throws JSONException. Only an explicit
        // JSON null returns null.
        if (jsonObject.has(key) && jsonObject.isNull(key)) {
            return null;
        }
        
        return jsonObject.getString(key);
    }
    

}
