/*
 * Runs one of two deferred actions chosen by kind. Kind 0 reports a font failure with value to a
 * FontCallback target. Any other kind makes a SideSheetBehavior target settle its view toward
 * value.
 */
package app.rummy.support;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int value;

    public SideSheetRunnable(Object target, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((FontCallback) this.target).onFontFailed(this.value);
                return;
            default:
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.target;
                View view = sideSheetBehavior.viewRef.get();
                // Does nothing when the behavior's view reference has been cleared.
                if (view != null) {
                    sideSheetBehavior.startSettling(view, this.value, false);
                    return;
                }
                return;
        }
    }
}
