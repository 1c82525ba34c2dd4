// Stand-in for Material Components' SideSheetBehavior (not available here): keeps the sheet's state and shows or hides it.
package com.google.android.material.sidesheet;

import android.view.View;

import java.lang.ref.WeakReference;

public class SideSheetBehavior {

    public static final int STATE_HIDDEN = 5;

    public WeakReference<View> viewRef = new WeakReference<>(null);
    public int state = STATE_HIDDEN;

    // Moves the sheet to the state
    public void startSettling(View view, int state, boolean animate) {
        this.state = state;
        view.setVisibility(state == STATE_HIDDEN ? View.GONE : View.VISIBLE);
    }
}
