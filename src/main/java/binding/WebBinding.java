/*
 * Pairs a screen's root view with its WebView so both travel as one object.
 */
package binding;

import android.view.View;
import android.webkit.WebView;

public final class WebBinding {

    public final View root;
    public final WebView webView;

    public WebBinding(View root, WebView webView) {
        this.root = root;
        this.webView = webView;
    }
}
