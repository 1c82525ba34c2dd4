/*
 * Builds a platform AlertDialog from a DialogParams that callers fill in first; each create call
 * reads the fields as they are at that moment, so later edits affect only dialogs created
 * afterwards.
 */
package dialog;

import android.app.Activity;
import android.app.AlertDialog;

import ui.DialogParams;

public final class DialogBuilder {

    public final Activity activity;
    public final DialogParams params = new DialogParams();

    public DialogBuilder(Activity activity) {
        this.activity = activity;
    }

    public AlertDialog create() {
        return new AlertDialog.Builder(activity)
                .setTitle(params.title)
                .setMessage(params.message)
                .setCancelable(params.cancelable)
                .setPositiveButton(params.positiveText, params.positiveListener)
                .setNegativeButton(params.negativeText, params.negativeListener)
                .create();
    }
}
