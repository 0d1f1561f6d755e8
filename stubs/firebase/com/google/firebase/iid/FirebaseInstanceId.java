/*
 * Stand-in for Firebase Instance ID, which is not served here: it hands out one random push token
 * per process, as the real service hands one per installation.
 */
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        // This stub always returns a non-null token, while the real getToken returns null until a
        // token is available.
        return token;
    }
}
