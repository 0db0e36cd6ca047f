/*
 * Shows a gift item's web page only after GiftService grants access to that item. Each time the
 * screen resumes, it shows a blocking progress dialog and queues a block request. The reply comes
 * back as a local broadcast, which either loads the page or shows a no-access alert whose button
 * closes the screen. Each pause queues the matching release request. The receiver is registered in
 * onStart and unregistered in onStop, so it is in place before onResume sends the request.
 */
package velvinia.cityConn.Activities.WebViews;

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

import velvinia.cityConn.Activities.BaseActivity;
import velvinia.cityConn.R;
import velvinia.cityConn.Utils.AlertUtils;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.Urls;
import velvinia.lordelor.giftinglib.Services.GiftService;
import velvinia.cityConn.Utils.Constants;

public class WishlistItemWebView extends BaseActivity {

    Context context;
    AlertUtils alertUtils = null;
    /**
     * Both come from the launching intent. The url is loaded only once access is granted, and
     * wishlistItemCode names the item in every block and release request.
     */
    String url,wishlistItemCode;
    WebView wishlistItem_webView;
    BroadcastReceiver wishlistItemAccess_broadcastReceiver;
    ProgressDialog progressDialog;

    /**
     * With no overrides, this client keeps links the page follows inside this WebView.
     */
    public class WishlistItem_webView extends WebViewClient {
    }

    public WishlistItemWebView() {
        super(-1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wishlistitem_webview);
        context = this;
        url = getIntent().getStringExtra("url");
        wishlistItemCode = getIntent().getStringExtra("wishlistItemCode");
        setTitle("Gifting");

        wishlistItem_webView = findViewById(R.id.webView);
        wishlistItem_webView.setWebViewClient(new WishlistItem_webView());
        wishlistItem_webView.getSettings().setJavaScriptEnabled(true);

        // Created once here and reused: the receiver hides it, onResume shows it again, and onStop
        // dismisses it.
        progressDialog = new ProgressDialog(context);
    }

    @Override
    public void onStart() {
        super.onStart();
        //Receiver for checking access of wishlist
        wishlistItemAccess_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A reply without the extra counts as no access.
                boolean isAccess = intent.getBooleanExtra("isAccess",false);

                // Built with the broadcast's context, which shadows the activity field of the same
                // name.
                alertUtils = new AlertUtils(resources, false, context);

                progressDialog.hide();
                // The page loads after every granted reply, so each resume that gets access
                // reloads it.
                if (isAccess){
                    wishlistItem_webView.loadUrl(url);
                }
                else{
                    alertUtils.getAlertDialog(
                            context.getString(R.string.wishlist_noAccess),
                            "Sorry! Someone else is looking at this gift item right now! Please choose another gift from the list.",
                            "Ok",
                            null,
                            true,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertUtils.dismissAlertDialog();
                                    // Closing the alert leaves the screen, since the page is never
                                    // loaded without access.
                                    finish();
                                }
                            },
                            null)
                            .show();
                }
            }
        };
        // A new receiver is made and registered on each start and dropped in onStop, so restarts
        // do not stack receivers.
        LocalBroadcastManager.getInstance(context).registerReceiver(wishlistItemAccess_broadcastReceiver,new IntentFilter(GiftService.wishlistAccess_intentBroadcastName));
    }

    @Override
    public void onResume() {
        super.onResume();

        // The stored token string is split on " ;;; ", and its first part is used only if there
        // are at least two parts. For example, "abc ;;; xyz" gives "abc", while a value with no
        // separator, or no stored value, gives an empty string.
        String accessToken = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_AccessToken", context)!=null && HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_AccessToken", context).split(" ;;; ").length>1 ? HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_AccessToken", context).split(" ;;; ")[0] : "";

        progressDialog.setMessage("Getting access to the gift item!");
        // Not cancelable, so the user waits for the broadcast reply before using the screen.
        progressDialog.setCancelable(false);
        progressDialog.show();
        //Check for wishlist item access
        Intent intent = new Intent(context, GiftService.class);
        intent.putExtra("actionId", GiftService.ACTION_WISHLISTITEMACCESS);
        intent.putExtra("wishlistItemCode", wishlistItemCode);
        // true asks GiftService to block the item for this user; onPause sends the same request
        // with false to release it.
        intent.putExtra("isBlockOrRelease", true);
        intent.putExtra("eventId",HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM","LordeLor_CurrentEvent",context));
        intent.putExtra("accessToken",accessToken);
        // The service receives the full API base: the base domain followed by the base path.
        intent.putExtra("baseURL",Urls.baseDomain+Urls.baseUrl);
        GiftService.enqueueWork(context, GiftService.class, Constants.SERVICE_GIFT, intent);

    }

    @Override
    public void onPause() {
        super.onPause();

        // The token is derived the same way as in onResume.
        String accessToken = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_AccessToken", context)!=null && HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_AccessToken", context).split(" ;;; ").length>1 ? HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_AccessToken", context).split(" ;;; ")[0] : "";

        //Check to release wishlist item
        Intent intent = new Intent(context, GiftService.class);
        intent.putExtra("actionId", GiftService.ACTION_WISHLISTITEMACCESS);
        intent.putExtra("wishlistItemCode", wishlistItemCode);
        intent.putExtra("isBlockOrRelease", false);
        intent.putExtra("eventId",HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM","LordeLor_CurrentEvent",context));
        intent.putExtra("accessToken",accessToken);
        intent.putExtra("baseURL",Urls.baseDomain+Urls.baseUrl);
        GiftService.enqueueWork(context, GiftService.class, Constants.SERVICE_GIFT, intent);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Undoes the registration made in onStart.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(wishlistItemAccess_broadcastReceiver);
        if (alertUtils!=null){
            alertUtils.dismissAlertDialog();
        }

        if (progressDialog!=null){
            // Uses dismiss rather than the receiver's hide, so the dialog is released when the
            // screen stops.
            progressDialog.dismiss();
        }
    }
}
