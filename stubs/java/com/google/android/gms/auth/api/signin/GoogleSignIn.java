// Stand-in for Google Play services sign-in (com.google.android.gms:play-services-auth): GoogleSignIn.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        // Ignores the activity, which the library's client uses.
        return new GoogleSignInClient(options);
    }
}
