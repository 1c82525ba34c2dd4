// Stand-in for Firebase Auth's internal token result (not available here).
package com.google.firebase.internal;

public final class InternalTokenResult {

    private final String token;

    public InternalTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
