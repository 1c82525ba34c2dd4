package app.rummy.apk.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

// On Android 5.0-5.1 a WebView inflated on the activity's context crashes: it gets a plain configuration context there
public class LollipopFixWebView extends WebView {

    public LollipopFixWebView(Context context, AttributeSet attrs) {
        // SDK 21 and 22 are Android 5.0 and 5.1. Every other version keeps the given context.
        super(Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22
                ? context.createConfigurationContext(new Configuration()) : context, attrs);
    }
}
