// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth): AuthResult.
package com.google.firebase.auth;

/** Outcome of a successful sign-in; the app reads nothing from it. */
public class AuthResult {

    AuthResult() {
    }
}
