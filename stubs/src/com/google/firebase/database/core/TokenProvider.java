// Stand-in for Firebase Realtime Database's token provider (not available here).
package com.google.firebase.database.core;

public interface TokenProvider {

    interface TokenChangeListener {
        void onTokenChange(String token);
    }
}
