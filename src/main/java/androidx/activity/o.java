package androidx.activity;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class o {

    private o() {
    }

    public static String j(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
