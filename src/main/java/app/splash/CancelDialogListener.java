/*
 * Dismisses a dialog through cancel, which also fires the dialog's cancel listener if one is set.
 */
package app.splash;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
