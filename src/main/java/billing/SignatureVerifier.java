/*
 * Checks an RSA signature over purchase data. verifyPurchase rejects null data or an empty
 * signature, parses the Base64 X.509 public key, and then verifySignature checks a SHA1withRSA
 * signature.
 */
package billing;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public abstract class SignatureVerifier {

    public static PublicKey parsePublicKey(String publicKey)
    {
        try {
            // Decode and key-spec failures become IllegalArgumentException and propagate out of
            // verifyPurchase, which does not catch them.
            byte[] decodedKey = Base64Decoder.decode(publicKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic( new X509EncodedKeySpec(decodedKey) );
        }
        catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        catch (InvalidKeySpecException e) {
            throw new IllegalArgumentException(e);
        } catch (DecodeException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            // getBytes uses the platform default charset, so the data must have been signed in
            // that same encoding.
            sig.update(signedData.getBytes());

            byte[] decodedBytes = Base64Decoder.decode(signature);
            if (sig.verify(decodedBytes)) {
                return true;
            }
            return false;
        }
        catch (NoSuchAlgorithmException e) {
        }
        catch (InvalidKeyException e) {
        }
        catch (SignatureException e) {
        }
        catch (DecodeException e) {
        }
        // A signature mismatch and every caught crypto or decode failure both end here as false
        // instead of throwing.
        return false;
    }

    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature)
    {
        // Both checks run before the key is parsed, so a bad key causes no error when the data or
        // signature is missing.
        if (signedData == null) {
            return false;
        }
        // 署名が空の場合は検証失敗とする
        if (TextUtils.isEmpty(signature)) {
            return false;
        }
        PublicKey key = parsePublicKey(base64PublicKey);
        return verifySignature(key, signedData, signature);
    }
}
