// Stand-in for Firebase Realtime Database's Auth token provider (not available here).
package com.google.firebase.database.android;

import com.google.firebase.database.core.TokenProvider;
import com.google.firebase.internal.InternalTokenResult;

public final class AndroidAuthTokenProvider {

    // A new Auth token reaches the listener
    public static void notifyTokenChange(TokenProvider.TokenChangeListener listener, InternalTokenResult result) {
        listener.onTokenChange(result.getToken());
    }
}
