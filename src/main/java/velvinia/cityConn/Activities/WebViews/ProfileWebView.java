/*
 * Hosts Twitter and Facebook pages in a login WebView, with the "actionId" intent extra choosing
 * the mode, and checks each URL the page navigates to. In the Twitter login and tweet-posting
 * modes, a redirect to the configured callback hands the OAuth verifier and any tweet text to
 * ProfileService as background work and closes the screen. A redirect to the error callback shows
 * an alert instead. Every other URL loads normally in the WebView. actionId is read in onCreate
 * before the first page loads, and the client consults it on each navigation.
 */
package velvinia.cityConn.Activities.WebViews;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import velvinia.cityConn.Activities.BaseActivity;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.ProfileService;
import velvinia.cityConn.Utils.AlertUtils;
import velvinia.cityConn.Utils.Constants;

public class ProfileWebView extends BaseActivity {

    Context context;
    AlertUtils alertUtils = null;
    WebView login_webView;
    /**
     * Set from the intent in onCreate; it is 0 when the extra is missing, which matches none of
     * the ACTION_ constants.
     */
    int actionId;
    /**
     * Filled only in ACTION_TWITTERPOST mode and forwarded to ProfileService alongside the
     * verifier.
     */
    String tweet;

    public static final int ACTION_TWITTERLOGIN = 1;
    public static final int ACTION_TWITTER = 3;
    public static final int ACTION_TWITTERPOST = 4;
    public static final int ACTION_FB = 5;

    class Profile_webView extends WebViewClient{
        /**
         * Returning true keeps the WebView from loading the URL. The result stays false, so the
         * page loads normally, unless a Twitter callback or error URL is hit in login or post
         * mode.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            boolean overRideStatus = false;
            // A new AlertUtils replaces the field on each navigation; onStop dismisses through
            // whichever instance is current.
            alertUtils = new AlertUtils(resources,false,context);

            // check if twitter callback url in the list
            String twitterCallbackUrl = null;
            // Only the two Twitter OAuth modes have a callback. For other actions it stays null,
            // and the actionId checks below keep it away from url.contains.
            if (actionId == ACTION_TWITTERLOGIN){ //Log in
                twitterCallbackUrl = getString(R.string.twitter_callback);
            }
            if (actionId == ACTION_TWITTERPOST){ //post tweet
                twitterCallbackUrl = getString(R.string.twitterpost_callback);
            }

            // Example: in login mode, a redirect whose URL contains the twitter_callback string
            // has its OAuth verifier query parameter read and queued as ACTION_TWITTERDETAILS
            // work, and then the activity finishes without loading the redirect.
            if ((actionId == ACTION_TWITTERLOGIN || actionId == ACTION_TWITTERPOST) && url.contains(twitterCallbackUrl)) {
                overRideStatus = true;
                Intent intent = new Intent(context, ProfileService.class);
                intent.putExtra("actionId", ProfileService.ACTION_TWITTERDETAILS);
                intent.putExtra(getString(R.string.twitter_oauthverifier), Uri.parse(url).getQueryParameter(getString(R.string.twitter_oauthverifier)));
                if (tweet!=null){
                    intent.putExtra("tweet",tweet);
                }
                ProfileService.enqueueWork(context, ProfileService.class, Constants.SERVICE_PROFILE, intent);
                finish();
            }
            // This is checked separately from the callback match above. The error-callback URL is
            // kept out of the WebView while an alert asks the user to re-enter credentials.
            if ((actionId == ACTION_TWITTERLOGIN || actionId == ACTION_TWITTERPOST) && url.contains(getString(R.string.twitter_callback_error))) { //Denied Credentials
                alertUtils.getAlertDialog(
                        "Twitter Credentials",
                        "There was a problem with your UserID/Password! Please re-enter and try again!",
                        "Ok",
                        null,
                        true,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertUtils.dismissAlertDialog();
                            }
                        },
                        null)
                        .show();
                overRideStatus = true;
            }
            else if (actionId == ACTION_TWITTER && url.contains("twitter.com")) { //twitter
                overRideStatus = false;
            }

            if (actionId == ACTION_FB && url.contains("facebook.com")) { //facebook
                overRideStatus = false;
            }
            return overRideStatus;
        }
    }

    public ProfileWebView() {
        super(-1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_webview);
        context = this;
        setTitle("Login");

        login_webView = findViewById(R.id.webView);
        login_webView.setWebViewClient(new Profile_webView());
        login_webView.getSettings().setJavaScriptEnabled(true);

        // actionId chooses which intent extra holds the start URL; an unknown or missing action
        // loads nothing.
        actionId = getIntent().getIntExtra("actionId", 0);
        String url;
        switch (actionId){
            case ACTION_TWITTERLOGIN :
                url = getIntent().getStringExtra("twitterLoginURL");
                login_webView.loadUrl(url);
                break;
            case ACTION_TWITTERPOST:
                // The tweet is captured before loading so that it is at hand when the post
                // callback arrives.
                tweet = getIntent().getStringExtra("tweet");
                url = getIntent().getStringExtra("twitterLoginURL");
                login_webView.loadUrl(url);
                break;
            case ACTION_TWITTER :
                url = getIntent().getStringExtra("twitterURL");
                login_webView.loadUrl(url);
                break;
            case ACTION_FB :
                url = getIntent().getStringExtra("fbURL");
                login_webView.loadUrl(url);
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // alertUtils exists only once a navigation has been checked, hence the null guard;
        // dismissing here keeps no dialog up after the screen stops.
        if (alertUtils!=null){
            alertUtils.dismissAlertDialog();
        }
    }
}
