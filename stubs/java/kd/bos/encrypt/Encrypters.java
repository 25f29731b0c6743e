/*
 * Plain stand-in for the platform's Encrypters, on a format of its own: "enc:" followed by the
 * Base64 of the UTF-8 text. decode hands a text without that prefix back as it is.
 */
package kd.bos.encrypt;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Encrypters {

    private static final String PREFIX = "enc:";

    public static boolean isEncrypted(String text) {
        return text != null && text.startsWith(PREFIX);
    }

    public static String decode(String text) {
        if (!isEncrypted(text)) {
            return text;
        }
        return new String(Base64.getDecoder().decode(text.substring(PREFIX.length())), StandardCharsets.UTF_8);
    }
}
