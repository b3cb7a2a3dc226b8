/*
 * Computes an HMAC-SHA256 of a message keyed by a secret and returns it hex-encoded; any failure,
 * such as an unavailable algorithm, is rethrown as an unchecked RuntimeException.
 */
package solrifen.BinanceLibraires.security;

import com.coremedia.iso.Hex;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSHA256Signer
{
    public static String sign(String message, String secret)
    {
        try
        {
            final Mac hmac = Mac.getInstance("HmacSHA256");
            hmac.init(new SecretKeySpec(secret.getBytes(), "HmacSHA256"));
            byte[] signedBytes = hmac.doFinal(message.getBytes());
            return new String(Hex.encodeHex(signedBytes));
        } catch (Exception e)
        {
            throw new RuntimeException("Unable to sign message.", e);
        }
    }
}
