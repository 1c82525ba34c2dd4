package ui;

import android.content.Intent;

// Kind 2: the start-activity-for-result contract: the Intent goes out as given, the result code and data come back
public final class StartForResultContract {

    public final int kind;

    public StartForResultContract(int kind) {
        this.kind = kind;
    }

    public Intent createIntent(Object input) {
        // The input must be an Intent; anything else throws ClassCastException here.
        return (Intent) input;
    }
}
