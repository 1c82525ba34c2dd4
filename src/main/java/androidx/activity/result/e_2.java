package androidx.activity.result;

import android.app.Activity;

import androidx.fragment.app.r0_2;

// A launcher registered with BaseActivity's result registry
public final class e_2<I> {

    private final Activity owner;
    private final r0_2 contract;
    private final int requestCode;

    public e_2(Activity owner, r0_2 contract, int requestCode) {
        this.owner = owner;
        this.contract = contract;
        this.requestCode = requestCode;
    }

    public void a(I input) {
        owner.startActivityForResult(contract.a(input), requestCode);
    }
}
