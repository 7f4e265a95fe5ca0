// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth): AuthCredential.
package com.google.firebase.auth;

/** The tokens a user signs in with. */
public class AuthCredential {

    final String idToken;
    final String accessToken;

    AuthCredential(String idToken, String accessToken) {
        this.idToken = idToken;
        this.accessToken = accessToken;
    }
}
