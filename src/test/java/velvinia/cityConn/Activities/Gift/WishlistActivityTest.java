/*
 * Tests the wedding wishlist of event 103: the organizer adds a shop wishlist URL, Ana joins with
 * the event password, and a gifting formatter push lets the wishlist screen read item names and
 * prices from the shop page. Opening an item's page holds that item for Ana until the page pauses.
 * Viewed items that vanish from the shop page come back as a gift list to confirm with a message,
 * and reminders and pushes post notifications. The helpers rely on the organizer and event fields
 * that wedding() fills, so it or an equivalent setup runs first.
 */
package velvinia.cityConn.Activities.Gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import velvinia.cityConn.Activities.Event.EventActivity;
import velvinia.cityConn.Activities.InEventTest;
import velvinia.cityConn.Activities.WebViews.WishlistItemWebView;
import velvinia.cityConn.R;
import velvinia.cityConn.Receivers.GiftingReceiver;

public class WishlistActivityTest extends InEventTest {

    /**
     * The value otherUser returns for the organizer, passed to call so the server requests run as
     * that user.
     */
    String organizer;
    /**
     * The EventActivity the join leaves open; openWishlist starts from it.
     */
    EventActivity event;

    /** The organizer adds the couple's wishlist; Ana signs in to the wedding with its password and gets the gifting formatter push. */
    void wedding(String wishlistUrl) throws Exception {
        organizer = otherUser("organizer@example.com");
        call(organizer, "InsertGiftingWishlist", "eventId", "103", "wishlistURL", wishlistUrl, "notificationMessage", "Pick a gift for the couple!");
        event = join("103", 0, EventActivity.class, "wedding2099");
        push("isUpdateGiftingFormatter", "true");
    }

    /**
     * Clears the event's started activities so next() finds the wishlist launch, clicks the
     * wishlist icon inside waitForThreads, and settles before returning.
     */
    WishlistActivity openWishlist() throws Exception {
        shadowOf(event).clearNextStartedActivities();
        waitForThreads(() -> event.findViewById(R.id.icon_wishlist).performClick());
        WishlistActivity wishlist = next(event, WishlistActivity.class);
        settle();
        return wishlist;
    }

    /**
     * Lays the list out at 1000 by 3000 so its rows exist, then returns the child views in order.
     */
    List<View> rows(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        List<View> l = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) l.add(list.getChildAt(i));
        return l;
    }

    /**
     * Joins each row's name and price with a space, as in "1. Soft Blanket 25.00"; an item with no
     * price shows "-".
     */
    List<String> items(WishlistActivity wishlist) {
        List<String> l = new ArrayList<>();
        for (View row : rows(wishlist.findViewById(R.id.wishlist_recyclerView)))
            l.add(((TextView) row.findViewById(R.id.name)).getText() + " " + ((TextView) row.findViewById(R.id.price)).getText());
        return l;
    }

    /**
     * Clicks the card of the row at index, builds WishlistItemWebView from the intent that click
     * started, and returns its controller so the test can pause it later.
     */
    ActivityController<WishlistItemWebView> openItem(WishlistActivity wishlist, int index) throws Exception {
        shadowOf(wishlist).clearNextStartedActivities();
        rows(wishlist.findViewById(R.id.wishlist_recyclerView)).get(index).findViewById(R.id.newWishlist_cardView).performClick();
        ActivityController<WishlistItemWebView> item = Robolectric.buildActivity(WishlistItemWebView.class, shadowOf(wishlist).getNextStartedActivity()).setup();
        settle();
        return item;
    }

    @Test
    public void wishlistShowsTheItemsOfTheShopPage() throws Exception {
        wedding(server.url() + "/store/wishlist/baby-shower");
        assertEquals(List.of("1. Soft Blanket 25.00", "2. Wooden Rattle 12.50", "3. Story Book Set -"), items(openWishlist()));
    }

    @Test
    public void anItemIsHeldForOneShopperAtATime() throws Exception {
        wedding(server.url() + "/store/wishlist/baby-shower");
        String ben = otherUser("ben@example.com");
        // Ben holds B002 before Ana opens the list, so her tap on the second row meets the sorry
        // dialog.
        call(ben, "AccessWishlistItem", "eventId", "103", "wishlistItemCode", "B002", "isBlockOrRelease", "true");
        WishlistActivity wishlist = openWishlist();

        openItem(wishlist, 1);
        assertTrue(dialogText().startsWith("Sorry! Someone else is looking at this gift item"));

        ActivityController<WishlistItemWebView> blanket = openItem(wishlist, 0);
        WebView page = blanket.get().findViewById(R.id.webView);
        // Opening the first row loads that item's shop page and holds B001, so Ben's request is
        // refused.
        assertEquals(server.url() + "/store/item/B001", shadowOf(page).getLastLoadedUrl());
        assertFalse(call(ben, "AccessWishlistItem", "eventId", "103", "wishlistItemCode", "B001", "isBlockOrRelease", "true").getBoolean("isAccess"));

        // Leaving the item's page lets it go.
        blanket.pause();
        settle();
        assertTrue(call(ben, "AccessWishlistItem", "eventId", "103", "wishlistItemCode", "B001", "isBlockOrRelease", "true").getBoolean("isAccess"));
    }

    @Test
    public void giftsBoughtTogetherOnTheShopAreConfirmedWithAMessage() throws Exception {
        // Each shelf entry is a four-character code, a space and a name, which the page handler
        // cuts apart: "B001 Soft Blanket" becomes data-code B001, a link to /item/B001 and the
        // name Soft Blanket, all priced 10.
        List<String> shelf = new ArrayList<>(List.of("B001 Soft Blanket", "B002 Wooden Rattle"));
        // The shop listens on loopback with port 0, so the system picks a free port, which the
        // wishlist URL reads back.
        HttpServer shop = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), 0), 0);
        shop.createContext("/", x -> {
            StringBuilder page = new StringBuilder("<ul>");
            for (String s : shelf)
                page.append("<li class=\"wish-item\" data-code=\"").append(s, 0, 4).append("\"><a href=\"/item/").append(s, 0, 4)
                        .append("\"><span class=\"name\">").append(s.substring(5)).append("</span></a><span class=\"price\">10</span></li>");
            byte[] b = page.append("</ul>").toString().getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        shop.start();
        try {
            wedding("http://127.0.0.1:" + shop.getAddress().getPort() + "/list/asha-ravi");
            WishlistActivity wishlist = openWishlist();
            // Both items are opened and left before they vanish from the page, so each has been
            // looked at and released.
            openItem(wishlist, 0).pause();
            settle();
            openItem(wishlist, 1).pause();
            settle();
            shelf.clear(); // Ana buys the blanket and the rattle on the shop's page

            shadowOf(wishlist).clearNextStartedActivities();
            // Resuming the wishlist reloads the now empty page, and the two viewed items that
            // disappeared are offered in GiftListActivity.
            wishlist.onResume();
            settle();
            GiftListActivity gifts = next(wishlist, GiftListActivity.class);
            List<View> rows = rows(gifts.findViewById(R.id.giftlist_recyclerView));
            assertEquals(2, rows.size());
            assertEquals("Soft Blanket", ((TextView) rows.get(0).findViewById(R.id.name)).getText().toString());

            // Both gift rows are selected before the purchase button opens the message popup.
            rows.get(0).findViewById(R.id.newWishlist_cardView).performClick();
            rows.get(1).findViewById(R.id.newWishlist_cardView).performClick();
            gifts.findViewById(R.id.purchasedButton).performClick();
            Dialog popup = ShadowDialog.getLatestDialog();
            ((EditText) popup.findViewById(R.id.giftMessage)).setText("Congratulations!");
            popup.findViewById(R.id.purchasedButton).performClick();
            settle();
            assertTrue(gifts.isFinishing());

            // Two purchases, and neither item can be held by another guest.
            JSONArray bought = call(organizer, "GetGiftingWishlist_admin", "eventId", "103").getJSONObject("giftlists").getJSONArray("asha-ravi");
            // The admin's list holds both purchases under asha-ravi, the last path segment of the
            // wishlist URL.
            assertEquals(2, bought.length());
            JSONObject gift = bought.getJSONObject(1);
            assertEquals("B002 Wooden Rattle 10", gift.getString("code") + " " + gift.getString("name") + " " + gift.getString("price"));
            assertEquals("Congratulations!", gift.getString("message"));
            assertEquals("Ana Attendee", gift.getString("purchaserUserName"));
            String ben = otherUser("ben@example.com");
            for (String code : new String[]{"B001", "B002"})
                assertFalse(call(ben, "AccessWishlistItem", "eventId", "103", "wishlistItemCode", code, "isBlockOrRelease", "true").getBoolean("isAccess"));
        } finally {
            // Stops the shop immediately, even when an assertion has failed.
            shop.stop(0);
        }
    }

    @Test
    public void wishlistPushesStoreItAndNotify() throws Exception {
        organizer = otherUser("organizer@example.com");
        // Ana joins before the organizer adds the wishlist, which then reaches her through the
        // isNewWishlist push.
        event = join("103", 0, EventActivity.class, "wedding2099");
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        call(organizer, "InsertGiftingWishlist", "eventId", "103", "wishlistURL", server.url() + "/store/wishlist/baby-shower", "notificationMessage", "Pick a gift for the couple!");
        push("isNewWishlist", "true", "eventId", "103");
        assertEquals("Pick a gift for the couple!", shadowOf(nm.getActiveNotifications()[0].getNotification()).getContentText());

        // The formatter push comes before the list is opened, as it does in wedding().
        push("isUpdateGiftingFormatter", "true");
        assertEquals(3, items(openWishlist()).size());
    }

    @Test
    public void giftingReminderAlarmOpensTheWishlistPrompt() throws Exception {
        wedding(server.url() + "/store/wishlist/baby-shower");
        openWishlist();
        openWishlist(); // a screen opened after the items are known arms the reminders
        // The reminder scheduled for GiftingReceiver is fired by hand, and all notifications are
        // cleared first so that notification 14 can only come from it.
        ShadowAlarmManager.ScheduledAlarm reminder = alarm(context, GiftingReceiver.class);
        context.getSystemService(NotificationManager.class).cancelAll();

        reminder.operation.send();
        settle();
        WishlistActivity prompt = tapNotification(14, WishlistActivity.class);
        assertEquals("Pick a gift for the couple!", dialogText());
        answer(true); // "Show"
        assertEquals(3, items(prompt).size());
        // Answering Show removes the reminder's notification 14.
        assertNull(shadowOf(context.getSystemService(NotificationManager.class)).getNotification(14));
    }
}
