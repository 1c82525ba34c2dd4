/*
 * Mutable fields read by DialogBuilder.create; unset texts and listeners stay null, and cancelable
 * starts as true.
 */
package ui;

import android.content.DialogInterface;

// What a DialogBuilder's dialog shows
public final class DialogParams {

    public String title;
    public String message;
    public boolean cancelable = true;
    public String positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public String negativeText;
    public DialogInterface.OnClickListener negativeListener;
}
