// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth): GoogleAuthProvider.
package com.google.firebase.auth;

/** Turns Google sign-in tokens into a credential. */
public class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken, accessToken);
    }
}
