package com.google.firebase.database.android;

// A value held for another part: kind 8 is the proxy credentials, sent as given in Proxy-Authorization
public final class a_2 {

    public final Object value;
    public final int kind;

    public a_2(Object value, int kind) {
        this.value = value;
        this.kind = kind;
    }
}
