/*
 * Fetches a named asset from the server and, for update checks, compares the client's file
 * manifest with the one the server returns. getAssetFile validates the name, URL-encodes it into
 * the request path and hands the response to the callback. fetchAssetUpdates wraps that callback:
 * a successful body is decoded as UTF-8, diffed against the caller's manifest by
 * computeManifestDiff, and re-encoded before it reaches the caller. computeManifestDiff turns both
 * manifests into path-keyed maps with parseFileManifest, then reports new or changed entries and
 * the paths that only the old manifest had. A manifest that cannot be parsed surfaces as
 * IllegalArgumentException, which fetchAssetUpdates reports as ILLEGAL_ARGUMENT.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AssetApi
{
    /**
     * Requests asset file for a given path.
     * 
     * @param assetName
     *            Asset identifier.
     * @param callback
     *            Async callback.
     */
    public static void getAssetFile(
            final String assetName,
            final ResponseCallback callback)
    {
        try {
            // If validation throws, the callback gets ILLEGAL_ARGUMENT with a null body and no
            // request is sent.
            ArgumentValidator.requireNonEmpty(assetName);
        } catch (final IllegalArgumentException e) {
            ErrorDispatcher.reportError(callback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }
        final String path = "/v1/assets/" + UrlEncoder.encode(assetName);
        new ApiRequest().setPath(path).sendWrapped(
                new CookedResponseDelegate(callback));
    }

    /**
     * Requests update diff for a asset file.
     * 
     * @param assetName
     *            Asset identifier.
     * @param playerHash
     *            The manifest the client side currently owns.
     * @param callback
     *            Async callback.
     */
    public static void fetchAssetUpdates(
            final String assetName, final String playerHash,
            final ResponseCallback callback)
    {
        // The inner callback sees the raw asset body. The caller only ever receives the computed
        // diff or an error, never the asset itself.
        getAssetFile(assetName, new ResponseCallback() {
            @Override
            public void onSuccess(final byte[] body)
            {
                try {
                    final String serverHash = BodyDecoder.decodeUtf8(body);
                    final byte[] diff =
                            BodyDecoder.encodeUtf8(computeManifestDiff(
                                    playerHash,
                                    serverHash));
                    callback.onSuccess(diff);
                } catch (final IllegalArgumentException e) {
                    // This catches computeManifestDiff failing on either manifest, so bad JSON
                    // from either side reaches the caller as ILLEGAL_ARGUMENT.
                    ErrorDispatcher.reportError(callback, ErrorCode.ILLEGAL_ARGUMENT,
                            null);
                }
            }

            @Override
            public void onError(final int statusCode, final String reason,
                    final byte[] body)
            {
                // Server and transport errors from the asset request pass to the caller unchanged.
                callback.onError(statusCode, reason, body);
            }
        });
    }

    /**
     * Creates a patch JSON string as fetchAssetUpdates API, between two
     * manifests specified by client and server. Each manifest is in JSON
     * format, and contains pairs of file path and hash values.
     * 
     * @param oldManifest
     *            The manifest the client side currently owns.
     * @param newManifest
     *            The manifest served by the server.
     * @return a JSON string as the API response.
     */
    static String computeManifestDiff(final String oldManifest,
            final String newManifest)
            throws IllegalArgumentException
    {
        final Map<String, JSONObject> old;
        try {
            old = parseFileManifest(oldManifest);
        } catch (final JSONException e) {
            throw new IllegalArgumentException();
        }
        final Map<String, JSONObject> current;
        try {
            current = parseFileManifest(newManifest);
        } catch (final JSONException e) {
            throw new IllegalArgumentException();
        }

        final JSONArray updates = new JSONArray();
        // Example: with old {a:h1, b:h2} and new {a:h1, c:h3}, entry a matches and is removed from
        // old, and c is missing from old so it is added to updates. Entry b stays in old and later
        // becomes a deletion, giving files=[c] and removed_files=[{file:b}].
        for (final String currentPath : current.keySet()) {
            final JSONObject currentFile = current.get(currentPath);
            final JSONObject oldFile = old.get(currentPath);
            if (oldFile == null) {
                updates.put(currentFile);
                continue;
            }
            // Flagged the file processed.
            old.remove(currentPath);

            // With org.json a missing hash_value reads as an empty string, so two entries that
            // both lack it count as unchanged.
            final String oldHashValue = oldFile.optString("hash_value");
            final String currentHashValue = currentFile.optString("hash_value");

            if ((oldHashValue == null) || (currentHashValue == null)
                    || !oldHashValue.equals(currentHashValue)) {
                updates.put(currentFile);
            }
        }
        final JSONArray deletions = new JSONArray();
        // Whatever remains in old matched no current path. That works only because matched paths
        // were removed above, and each remaining path is reported as {"file": path}.
        for (final String removedPath : old.keySet()) {
            final JSONObject deletion = new JSONObject();
            try {
                deletion.put("file", removedPath);
                deletions.put(deletion);
            } catch (final JSONException e) {
                throw new IllegalArgumentException();
            }
        }

        final JSONObject patch = new JSONObject();
        try {
            patch.put("files", updates);
            patch.put("removed_files", deletions);
        } catch (final JSONException e) {
            throw new IllegalArgumentException();
        }
        // The result has the shape {"files":[...],"removed_files":[...]}. Updated entries are the
        // server's full file objects, and their order follows HashMap iteration, not manifest
        // order.
        return patch.toString();
    }

    /**
     * Keys each entry of the manifest's "files" array by its "file" string, so a duplicate path
     * keeps the last entry. This throws JSONException when the text is not a JSON object, has no
     * "files" array, or has an entry without "file".
     */
    private static Map<String, JSONObject> parseFileManifest(
            final String manifestString)
            throws JSONException
    {
        final JSONArray filesInfo = new JSONObject(manifestString)
                .getJSONArray("files");

        if (filesInfo == null) {
            throw new JSONException("");
        }
        final Map<String, JSONObject> parsed = new HashMap<String, JSONObject>();
        for (int i = 0; i < filesInfo.length(); i++) {
            final JSONObject fileInfo = filesInfo.getJSONObject(i);
            final String filePath = fileInfo.getString("file");
            parsed.put(filePath, fileInfo);
        }
        return parsed;
    }
}
