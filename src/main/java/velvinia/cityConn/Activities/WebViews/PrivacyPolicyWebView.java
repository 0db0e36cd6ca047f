/*
 * Shows the privacy policy page in an in-app WebView with JavaScript enabled, under a fixed title,
 * at the address Urls.getUrl builds from the privacyPolicy_show entry.
 */
package velvinia.cityConn.Activities.WebViews;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import velvinia.cityConn.Activities.BaseActivity;
import velvinia.cityConn.R;
import velvinia.cityConn.Utils.Urls;

public class PrivacyPolicyWebView extends BaseActivity {

    Context context;
    WebView privacyPolicy_webView;

    /**
     * With no overrides, this client keeps links the page follows inside this WebView.
     */
    public class PrivacyPolicy_webView extends WebViewClient {
    }

    public PrivacyPolicyWebView() {
        super(-1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shares its layout with the other web screens, so it must hold a view with id webView.
        setContentView(R.layout.wishlistitem_webview);
        context = this;
        setTitle("Privacy Policy");

        privacyPolicy_webView = findViewById(R.id.webView);
        privacyPolicy_webView.setWebViewClient(new PrivacyPolicy_webView());
        privacyPolicy_webView.getSettings().setJavaScriptEnabled(true);
        privacyPolicy_webView.loadUrl(Urls.getUrl(Urls.privacyPolicy_show));
    }
}
