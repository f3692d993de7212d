/*
 * Small string helpers with results that do not depend on the device locale: formatting, lowercase
 * SHA-1 hex digests, and a test of whether a string's first letter is Latin.
 */
package ir.ellarix.ghasedak.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class StringUtil {

    public static String format(String format, Object... args) {
        // Locale.US keeps digits and separators in ASCII whatever locale the device uses.
        return String.format(Locale.US, format, args);
    }

    /**
     * @return lowercase hex SHA-1 of the utf-8 bytes of s
     */
    public static String SHA1(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest(s.getBytes(Charset.forName("UTF-8"))))
            hex.append(String.format(Locale.US, "%02x", b & 0xff));
        return hex.toString();
    }

    /**
     * @return true when the first letter of s is latin
     */
    public static boolean isEnglishString(String s) {
        for (char c : s.toCharArray())
            if (Character.isLetter(c))
                return c < 0x250;
        // Reached for an empty string or one with no letters.
        return false;
    }
}
