/*
 * Starts an activity for result under its registry's code, so BaseActivity.onActivityResult routes
 * the result to the registered callback; input that is not an Intent fails the contract's cast.
 */
package ui;

import android.app.Activity;

// A launcher registered with BaseActivity's result registry
public final class ResultLauncher<I> {

    private final Activity owner;
    private final StartForResultContract contract;
    private final int requestCode;

    public ResultLauncher(Activity owner, StartForResultContract contract, int requestCode) {
        this.owner = owner;
        this.contract = contract;
        this.requestCode = requestCode;
    }

    public void launch(I input) {
        owner.startActivityForResult(contract.createIntent(input), requestCode);
    }
}
