// Stand-in for the Facebook SDK's ShareButton: a Button whose click shares its content offline and reports through the CallbackManager, besides the app's own click listener.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareButton extends Button {
    public static final int REQUEST_CODE = 64207;
    private ShareLinkContent shareContent;
    private CallbackManager callbackManager;
    private OnClickListener appListener;

    public ShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) setText("Share");
        // Unlike the SDK, which opens a share dialog, a click here runs the app's listener, then
        // reports success at once if content is set and an error otherwise.
        super.setOnClickListener(v -> {
            if (appListener != null) appListener.onClick(v);
            if (callbackManager != null)
                callbackManager.onActivityResult(REQUEST_CODE, shareContent != null ? Activity.RESULT_OK : Activity.RESULT_FIRST_USER, new Intent());
        });
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        appListener = listener;
    }

    public void setShareContent(ShareLinkContent content) {
        shareContent = content;
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<Sharer.Result> callback) {
        callbackManager = manager;
        manager.registerHandler(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) callback.onSuccess(new Sharer.Result());
            else if (resultCode == Activity.RESULT_CANCELED) callback.onCancel();
            else callback.onError(new FacebookException("Nothing to share"));
        });
    }
}
