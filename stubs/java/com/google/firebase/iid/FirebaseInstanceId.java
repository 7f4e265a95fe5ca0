// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid): FirebaseInstanceId.
package com.google.firebase.iid;

import java.util.UUID;

/** Hands out this process's instance token: a random one, made on first use. */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        // Never null here, unlike the library's.
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
