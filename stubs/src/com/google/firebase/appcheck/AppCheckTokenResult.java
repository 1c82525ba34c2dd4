// Stand-in for Firebase App Check's token result (not available here).
package com.google.firebase.appcheck;

public final class AppCheckTokenResult {

    private final String token;

    public AppCheckTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
