// Stand-in for Google Play services sign-in (com.google.android.gms:play-services-auth): GoogleSignInResult.
package com.google.android.gms.auth.api.signin;

/** Outcome of the account picker: the account, or null when the sign-in failed. */
public class GoogleSignInResult {

    private final GoogleSignInAccount account;

    public GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
