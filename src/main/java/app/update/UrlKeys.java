/*
 * Turns a string into its MD5 digest, written as 32 hex digits.
 */
package app.update;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A file-name-safe key for a URL: the MD5 of the URL in hex.
 */
public class UrlKeys {

    public static String toKey(String url, boolean upperCase) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder key = new StringBuilder();
            for (byte b : digest) {
                // %02x prints each signed byte as unsigned and zero-padded: -1 gives "ff" and 10
                // gives "0a".
                key.append(String.format(upperCase ? "%02X" : "%02x", b));
            }
            return key.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support MD5, so the checked exception is only rethrown as
            // an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
