/*
 * Reads the running app's own package signature through PackageManager and returns it as a
 * character string.
 */
package jp.obtarel.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

public class AppSignature {

	public static String getAppSignature(Context context) {
        PackageManager localPackageManager = context.getPackageManager();
        try {
            int signatureFlag = PackageManager.GET_SIGNATURES;
            PackageInfo packageInfo = localPackageManager.getPackageInfo(context.getPackageName(), signatureFlag);
            Signature[] arrayOfSignature = packageInfo.signatures;
            // Null is returned when no signatures are present or when there are several, so only
            // single-signer packages yield a value.
            if ((arrayOfSignature == null) || (arrayOfSignature.length != 1))
                return null;
            return arrayOfSignature[0].toCharsString();
        } catch (PackageManager.NameNotFoundException localNameNotFoundException) {
            // The checked lookup exception is rethrown wrapped in a RuntimeException, so callers
            // handle no checked exception.
            throw new RuntimeException(localNameNotFoundException);
        }
    }
}
