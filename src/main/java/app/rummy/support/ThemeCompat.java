/*
 * Re-applies a theme's styles against its resources' current configuration.
 */
package app.rummy.support;

import android.content.res.Resources;

import androidx.annotation.NonNull;

public abstract class ThemeCompat {

    public static void rebase(@NonNull Resources.Theme theme) {
        theme.rebase();
    }

}
