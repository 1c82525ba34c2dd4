package androidx.fragment.app;

import android.content.Intent;

// Kind 2: the start-activity-for-result contract: the Intent goes out as given, the result code and data come back
public final class r0_2 {

    public final int kind;

    public r0_2(int kind) {
        this.kind = kind;
    }

    public Intent a(Object input) {
        return (Intent) input;
    }
}
