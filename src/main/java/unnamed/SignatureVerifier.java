package unnamed;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Verifies signed purchase data against an RSA public key.
 */
public final class SignatureVerifier {
    /**
     * Verifies that the data was signed with the given signature.
     *
     * @param base64Key the public key.
     * @param signedData the signed JSON string (signed, not encrypted).
     * @param signature the signature for the data, signed with the private key.
     */
    public static boolean verify(
            String base64Key,
            String signedData,
            String signature) {

        // Any empty argument yields false before the key is parsed. A malformed key throws
        // IllegalArgumentException from toPublicKey instead of returning false.
        boolean verified = false;
        if (!TextUtils.isEmpty(signedData) && !TextUtils.isEmpty(base64Key) && !TextUtils.isEmpty(signature)) {
            PublicKey key = toPublicKey(base64Key);
            verified = verifySignature(key, signedData, signature);
        }
        return verified;
    }

    /**
     * Generates a PublicKey instance from a string containing the Base64-encoded public key.
     * @throws IllegalArgumentException if base64PublicKey is invalid
     */
    private static PublicKey toPublicKey(String base64PublicKey) {
        // The key must be Base64 of an X.509-encoded RSA public key.
        byte[] decodedKey = null;
        PublicKey key = null;

        try {
            decodedKey = Base64.decode(base64PublicKey);
            key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // "RSA" is guaranteed to be available.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            throw new IllegalArgumentException(e);
        } catch (Base64DecodeException e) {
            throw new IllegalArgumentException(e);
        }

        return key;
    }

    private static boolean verifySignature(PublicKey key, String signedData, String signatureStr) {
        Signature signature;
        boolean verified = false;
        try {
            // Verifies SHA1withRSA over signedData's bytes in the platform default charset. A
            // signature that fails to Base64-decode or to verify gives false.
            signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(key);
            signature.update(signedData.getBytes());
            if (signature.verify(Base64.decode(signatureStr))) {
                verified = true;
            }
            return verified;
        } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException ignored) {
        } catch (Base64DecodeException e) {
        }

        return verified;
    }
}
