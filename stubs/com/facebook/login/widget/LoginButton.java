// Stand-in for the Facebook SDK's LoginButton: a Button whose click logs in offline and delivers a LoginResult through the CallbackManager.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class LoginButton extends Button {
    public static final int REQUEST_CODE = 64206;
    private List<String> readPermissions;
    private CallbackManager callbackManager;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) setText("Log in with Facebook");
        super.setOnClickListener(v -> logIn());
    }

    public void setReadPermissions(String... permissions) {
        readPermissions = Arrays.asList(permissions);
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        callbackManager = manager;
        manager.registerHandler(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK && data != null)
                callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("token"), data.getStringExtra("userId"))));
            else if (resultCode == Activity.RESULT_CANCELED)
                callback.onCancel();
            else
                callback.onError(new FacebookException("Login failed"));
        });
    }

    /**
     * Unlike the SDK, which starts a Facebook login, a click here reports success at once with a
     * random user id and token, and does nothing until a callback is registered.
     */
    private void logIn() {
        if (callbackManager == null) return;
        callbackManager.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, new Intent()
                .putExtra("userId", String.valueOf(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE))
                .putExtra("token", UUID.randomUUID().toString()));
    }
}
