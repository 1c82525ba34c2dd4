/*
 * Form-encodes a string as UTF-8 percent escapes, turning spaces into plus signs.
 */
package compat;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class UrlEncoding {

    private UrlEncoding() {
    }

    public static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
