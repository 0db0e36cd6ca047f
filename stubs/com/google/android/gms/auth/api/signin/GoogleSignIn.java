// Stand-in for Google Sign-In's GoogleSignIn: the client, and the account read back from GoogleSignInActivity's result.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /**
     * This stub reads the account from plain string extras, while Google Sign-In unpacks its own
     * parcelled sign-in result.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null)
            return new Task<>(null, new ApiException("12501: sign-in cancelled"));
        return new Task<>(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("idToken"),
                data.getStringExtra("email"), data.getStringExtra("name")), null);
    }
}
