// Stand-in for Google Play services sign-in (com.google.android.gms:play-services-auth): Auth.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import java.nio.charset.Charset;
import java.util.UUID;

public class Auth {

    public static final SignInApi GoogleSignInApi = new SignInApi();

    private Auth() {
    }

    public static final class SignInApi {

        private SignInApi() {
        }

        /**
         * Reads the account picker's answer: extras "email" and "display_name" (optional
         * "id_token"). No answer or no e-mail means the sign-in failed.
         */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String email = data == null ? null : data.getStringExtra("email");
            if (email == null || email.length() == 0) {
                return new GoogleSignInResult(null);
            }
            // A UUID derived from the e-mail, not the Google account id.
            String id = UUID.nameUUIDFromBytes(email.getBytes(Charset.forName("UTF-8"))).toString();
            return new GoogleSignInResult(new GoogleSignInAccount(id, email,
                    data.getStringExtra("display_name"), data.getStringExtra("id_token")));
        }
    }
}
