/*
 * Checks two web-view screens: the privacy policy opened from the drawer and the organizer page
 * opened by its intent. Each test reads the URL the WebView last loaded from its shadow, then
 * fetches that URL from the test server with page to confirm the page exists and carries the
 * expected heading.
 */
package velvinia.cityConn.Activities.WebViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import velvinia.cityConn.Activities.AnnouncementActivity;
import velvinia.cityConn.Activities.InEventTest;
import velvinia.cityConn.R;

public class WebViewsTest extends InEventTest {

    String page(String url) throws Exception {
        // Spaces are replaced with %20 because java.net.URL does not encode them and the privacy
        // policy path contains one. try-with-resources closes the stream, and the body is read as
        // UTF-8.
        try (var in = new URL(url.replace(" ", "%20")).openStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    @Test
    public void privacyPolicyOpensFromTheDrawer() throws Exception {
        AnnouncementActivity announcements = join("101", 5, AnnouncementActivity.class);
        drawer(announcements, "Privacy Policy");
        PrivacyPolicyWebView policy = next(announcements, PrivacyPolicyWebView.class);
        String url = shadowOf((WebView) policy.findViewById(R.id.webView)).getLastLoadedUrl();
        // The loaded URL keeps its raw space; only page encodes it before fetching.
        assertEquals(server.url() + "/CityConnector/Privacy Policy.html", url);
        assertTrue(page(url).contains("<h1>Privacy Policy</h1>"));
    }

    /** LordeLorWebView has no start in the app; it opens by its intent. */
    @Test
    public void organizerPageShowsTheGivenPageOrTheServersHome() throws Exception {
        join("101", 5, AnnouncementActivity.class);
        String eventPage = server.url() + "/CityConnector/EventDetails.jsp?eventId=101";
        LordeLorWebView web = Robolectric.buildActivity(LordeLorWebView.class, new Intent(context, LordeLorWebView.class)
                .putExtra("url", eventPage).putExtra("title", "Open Tech Meetup")).setup().get();
        // When given the url and title extras, the screen loads that page and shows that title
        // unchanged.
        assertEquals(eventPage, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Open Tech Meetup", web.getTitle().toString());
        assertTrue(page(eventPage).contains("<h1>Open Tech Meetup</h1>"));

        LordeLorWebView home = Robolectric.buildActivity(LordeLorWebView.class, new Intent(context, LordeLorWebView.class)).setup().get();
        // Without extras, the screen loads the server's root URL and takes its title from
        // organizerWebpageTitle.
        assertEquals(server.url(), shadowOf((WebView) home.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(home.getString(R.string.organizerWebpageTitle), home.getTitle().toString());
    }
}
