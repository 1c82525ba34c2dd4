package attrs;

import app.rummy.apk.R;

/**
 * Holds attribute id arrays only and is never instantiated.
 */
public final class StyleableAttrs {

    // A colour state list item's attributes, in ascending id order: the order ColorStateListInflater reads them by
    public static final int[] COLOR_STATE_LIST_ITEM = {
            android.R.attr.color, android.R.attr.alpha, android.R.attr.lStar, R.attr.alpha, R.attr.lStar};

    private StyleableAttrs() {
    }
}
