/*
 * Opens a page in an in-app WebView with JavaScript enabled, taking the address and title from the
 * launching intent.
 */
package velvinia.cityConn.Activities.WebViews;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import velvinia.cityConn.Activities.BaseActivity;
import velvinia.cityConn.R;
import velvinia.cityConn.Utils.StringUtils;
import velvinia.cityConn.Utils.Urls;

public class LordeLorWebView extends BaseActivity {

    Context context;
    WebView lordelor_webView;

    /**
     * With no overrides, this client makes links the page follows open inside this WebView rather
     * than in another app.
     */
    public class LordeLor_webView extends WebViewClient {
    }

    public LordeLorWebView() {
        super(-1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wishlistitem_webview);
        context = this;
        // Each extra is used only when StringUtils.isValid accepts it; otherwise the page falls
        // back to Urls.baseDomain and the title to the organizer webpage string.
        String url = StringUtils.isValid(getIntent().getStringExtra("url"))? getIntent().getStringExtra("url") : Urls.baseDomain;
        setTitle(StringUtils.isValid(getIntent().getStringExtra("title"))? getIntent().getStringExtra("title") : getString(R.string.organizerWebpageTitle));

        lordelor_webView = findViewById(R.id.webView);
        lordelor_webView.setWebViewClient(new LordeLor_webView());
        lordelor_webView.getSettings().setJavaScriptEnabled(true);
        lordelor_webView.loadUrl(url);
    }
}
