// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth): FirebaseAuth.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

/**
 * Sign-in service stand-in: no real authentication. A credential carrying an id token
 * signs in and becomes the current user; one without fails.
 */
public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private AuthCredential currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        boolean success = credential != null && credential.idToken != null && credential.idToken.length() > 0;
        if (success) {
            currentUser = credential;
        }
        return new Task<AuthResult>(success);
    }

    /** The credential of the signed-in user, or null when nobody signed in. */
    public synchronized AuthCredential getCurrentUser() {
        // Gives the credential, where the library gives a FirebaseUser.
        return currentUser;
    }
}
