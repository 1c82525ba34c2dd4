/*
 * Immutable response text; string returns the same value on every call.
 */
package http;

public final class ResponseBody {

    private final String text;

    public ResponseBody(String text) {
        this.text = text;
    }

    public String string() {
        return text;
    }
}
