/*
 * Turns bytes into a single line of Base64 text through the platform encoder.
 */
package devTools;

/**
 * Base64 text for binary data (standard alphabet, padded, no line breaks).
 */
public class Base64 {

    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
