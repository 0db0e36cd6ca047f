/*
 * Shows a wishlist item's web page only after GiftService grants this screen exclusive access to
 * that item. onCreate reads the page url and item code from the launching intent and prepares the
 * WebView and a progress dialog. onStart registers a local broadcast receiver. onResume then shows
 * a blocking progress dialog and enqueues a "block" request. The receiver dismisses the dialog and
 * either loads the page or shows a refusal alert that closes the screen. onPause enqueues the
 * matching "release" request, and onStop unregisters the receiver and closes any alert.
 */
package velvinia.lordelorAdmin.Activities.WebViews;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.lordelor.giftinglib.Services.GiftService;
import velvinia.lordelorAdmin.Activities.BaseActivity;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.Utils.AlertUtils;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.Constants;

public class WishlistItemWebView extends BaseActivity
{
    Context context;
    String wishlistItemCode;
    /**
     * Loaded into the WebView only after an access-granted broadcast arrives.
     */
    String url;

    WebView wishlistItem_webView;
    ProgressDialog progressDialog;

    /**
     * A new receiver is created in each onStart and unregistered in the following onStop.
     */
    BroadcastReceiver wishlistItemAccess_broadcastReceiver;

    /**
     * Stays null until the first access broadcast arrives, which is why onStop checks it.
     */
    AlertUtils alertUtils = null;

    public WishlistItemWebView()
    {
        super(-1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_wishlistitem_webview);

        context = this;

        url = getIntent().getStringExtra("url");
        // Sent in both the block request of onResume and the release request of onPause.
        wishlistItemCode = getIntent().getStringExtra("wishlistItemCode");

        setTitle("Gifting");

        wishlistItem_webView = findViewById(R.id.webView);
        // Setting any WebViewClient, even this empty subclass, makes links open inside this
        // WebView instead of handing them to an outside browser.
        wishlistItem_webView.setWebViewClient(new WishlistItem_webView());
        wishlistItem_webView.getSettings().setJavaScriptEnabled(true);

        // Created once and reused by every onResume, which sets its message and shows it again.
        progressDialog = new ProgressDialog(context);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        wishlistItemAccess_broadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Defaults to false, so a broadcast without the "isAccess" extra is handled as a
                // refusal.
                boolean accessStatus = intent.getBooleanExtra("isAccess", false);
                // Uses the context passed to onReceive, which shadows the activity field of the
                // same name.
                alertUtils = new AlertUtils(context);

                // Dismissed before branching, so the spinner closes whether access was granted or
                // refused.
                progressDialog.dismiss();

                if (accessStatus)
                {
                    // Load the wishlist item web-page.
                    wishlistItem_webView.loadUrl(url);
                }
                else
                {
                    // The OK button dismisses the alert and finishes the activity, so a refused
                    // user leaves the page without seeing it.
                    alertUtils.getAlertDialog(context.getString(R.string.wishlist_noAccess), "Sorry! Someone else is looking at this gift item right now! Please choose another gift from the list.", "Ok", null, true, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            alertUtils.dismissAlertDialog();
                            finish();
                        }
                    }, null).show();
                }
            }
        };

        // Registered through LocalBroadcastManager, so only in-process broadcasts with
        // GiftService's wishlist-access action reach this receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(wishlistItemAccess_broadcastReceiver, new IntentFilter(GiftService.wishlistAccess_intentBroadcastName));
    }

    @Override
    public void onResume()
    {
        super.onResume();

        String accessToken = null;

        // The stored token string holds parts joined by " ;;; " and only the first part is sent;
        // for example "abc ;;; xyz" yields "abc", while a missing value or one without the
        // separator yields an empty token.
        if (HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_AccessToken", context) != null && HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_AccessToken", context).split(" ;;; ").length > 1)
        {
            String tokens[] = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_AccessToken", context).split(" ;;; ");
            accessToken = tokens[0];
        }
        else
        {
            accessToken = "";
        }

        // Block the wishlist item.
        progressDialog.setMessage("Getting access to the gift item!");
        // Not cancellable, so the page stays covered until the access broadcast dismisses the
        // dialog.
        progressDialog.setCancelable(false);
        progressDialog.show();

        Intent intent = new Intent(context, GiftService.class);
        intent.putExtra("actionId", GiftService.ACTION_WISHLISTITEMACCESS);
        intent.putExtra("wishlistItemCode", wishlistItemCode);
        // true asks the service to block the item for this user; onPause sends false for the same
        // item to release it.
        intent.putExtra("isBlockOrRelease", true);
        intent.putExtra("eventId", HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context));
        intent.putExtra("accessToken", accessToken);
        GiftService.enqueueWork(context, GiftService.class, Constants.SERVICE_GIFT, intent);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        String accessToken = null;

        // Same token parsing as onResume, so the release request carries the same credentials as
        // the block request.
        if (HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_AccessToken", context) != null && HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_AccessToken", context).split(" ;;; ").length > 1)
        {
            String tokens[] = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_AccessToken", context).split(" ;;; ");
            accessToken = tokens[0];
        }
        else
        {
            accessToken = "";
        }

        Intent intent = new Intent(context, GiftService.class);
        intent.putExtra("actionId", GiftService.ACTION_WISHLISTITEMACCESS);
        intent.putExtra("wishlistItemCode", wishlistItemCode);
        // Releases the item each time the screen pauses, pairing every block sent by onResume with
        // one release.
        intent.putExtra("isBlockOrRelease", false);
        intent.putExtra("eventId", HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context));
        intent.putExtra("accessToken", accessToken);
        GiftService.enqueueWork(context, GiftService.class, Constants.SERVICE_GIFT, intent);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // After this call, access results that arrive while the screen is stopped are not
        // delivered to this receiver; onStart registers a fresh one.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(wishlistItemAccess_broadcastReceiver);

        if (alertUtils != null)
        {
            alertUtils.dismissAlertDialog();
        }
    }

    /**
     * Adds no overrides and relies on WebViewClient defaults to keep navigation inside the
     * WebView.
     */
    public class WishlistItem_webView extends WebViewClient
    {

    }
}
