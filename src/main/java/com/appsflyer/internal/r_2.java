package com.appsflyer.internal;

import android.util.Log;

// Kind 2: reports that the web view's proxy override is applied
public final class r_2 implements Runnable {

    public final int kind;

    public r_2(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        Log.i("ReferralApp", "Proxy override applied");
    }
}
