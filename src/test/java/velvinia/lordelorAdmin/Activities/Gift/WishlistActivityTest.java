/*
 * Tests the admin's gift screens for event 103: adding a wishlist by its store URL, switching
 * between wishlists and their items, deleting a wishlist, holding an item while it is viewed, and
 * receiving a gift bought by an attendee. names reads the name text of each attached row.
 * addWishlist signs the admin into event 103, saves the baby-shower wishlist from the test
 * server's store, and returns the wishlist screen that opens afterwards. The second test then uses
 * the attendee app's GiftService to record a purchase and hold an item. It checks that the admin
 * is refused that item, is notified by a gift push and sees the gift listed.
 */
package velvinia.lordelorAdmin.Activities.Gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velvinia.lordelor.giftinglib.Services.GiftService;
import velvinia.lordelorAdmin.Activities.WebViews.WishlistItemWebView;
import velvinia.lordelorAdmin.AdminTest;
import velvinia.lordelorAdmin.R;

public class WishlistActivityTest extends AdminTest {

    /**
     * Reads the R.id.name view of each child the RecyclerView has attached, in on-screen order, so
     * rows not laid out are not included.
     */
    static List<String> names(RecyclerView list) {
        rows(list);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) l.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        return l;
    }

    /** The admin adds the baby-shower wishlist of event 103 and is back on the wishlist screen. */
    WishlistActivity addWishlist() throws Exception {
        signInAdmin("103");
        WishlistActivity wishlists = Robolectric.buildActivity(WishlistActivity.class).setup().get();
        settle();
        wishlists.findViewById(R.id.addWishlist).performClick();
        AddWishlistActivity add = next(wishlists, AddWishlistActivity.class);
        assertEquals("Pick a gift for the couple!", shown(add, R.id.notificationMsg));
        ((EditText) add.findViewById(R.id.wishlistURL)).setText(server.url() + "/store/wishlist/baby-shower");
        add.findViewById(R.id.saveWishlist).performClick();
        answer(true);
        // Saving finishes the add screen and starts a new WishlistActivity; that new one is
        // returned, not the screen built at the start.
        assertTrue(add.isFinishing());
        WishlistActivity shown = next(add, WishlistActivity.class);
        settle();
        return shown;
    }

    @Test
    public void adminAddsAWishlistListsItsItemsAndDeletesIt() throws Exception {
        WishlistActivity wishlists = addWishlist();
        RecyclerView list = wishlists.findViewById(R.id.wishlist_recyclerView);
        assertEquals("[baby-shower]", names(list).toString());
        // The server stores three items for the added wishlist.
        assertEquals(3, server.rows("wishlists").get(0).getJSONArray("items").length());

        // On a wishlist row the buy button switches the list to that wishlist's items; on an item
        // row the same view id opens the item.
        list.getChildAt(0).findViewById(R.id.buyButton).performClick();
        assertEquals("[Soft Blanket, Wooden Rattle, Story Book Set]", names(list).toString());

        // setWishlistOrItems(true) followed by showWishlist brings the list back to wishlists, so
        // the delete button pressed next belongs to the wishlist row.
        wishlists.setWishlistOrItems(true);
        wishlists.showWishlist();
        list.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        answer(true);
        // Deleting, once confirmed, removes the server row and empties the list.
        assertEquals(0, server.rows("wishlists").size());
        assertEquals("[]", names(list).toString());
    }

    @Test
    public void adminViewsAnItemWhileHoldingItAndSeesAGuestsGift() throws Exception {
        WishlistActivity wishlists = addWishlist();
        RecyclerView list = wishlists.findViewById(R.id.wishlist_recyclerView);
        list.getChildAt(0).findViewById(R.id.buyButton).performClick();
        rows(list);
        // Child 1 is the second item, code B002, whose store page the web view must load.
        list.getChildAt(1).findViewById(R.id.buyButton).performClick();
        // The web view is built from the intent the wishlist screen started, so it gets the extras
        // that screen passed.
        ActivityController<WishlistItemWebView> item = Robolectric.buildActivity(WishlistItemWebView.class, shadowOf(wishlists).getNextStartedActivity()).setup();
        settle();
        assertEquals(server.url() + "/store/item/B002", shadowOf((android.webkit.WebView) item.get().findViewById(R.id.webView)).getLastLoadedUrl());
        // Viewing the item creates a lock row for the admin's user id, and pausing the web view
        // removes it, leaving the locks table empty.
        assertEquals("U1", server.rows("locks").get(0).getString("userId"));
        item.pause();
        settle();
        assertEquals(0, server.rows("locks").size());

        // Ana buys the blanket from her phone; the gift push brings it to the admin's gift list.
        context.getSharedPreferences("LordeLor_PREF_DATA_PERM", 0).edit().clear().commit();
        signIn("ana@example.com", "Ana Attendee");
        // The access token is the part of the stored value before the " ;;; " separator.
        String token = context.getSharedPreferences("LordeLor_PREF_DATA_PERM", 0).getString("LordeLor_AccessToken", "").split(" ;;; ")[0];
        // Two jobs under job id 2100: one records the purchase of item B001 for this wishlist with
        // a gift message, and the other, with isBlockOrRelease true, holds item B003 for the
        // attendee.
        GiftService.enqueueWork(context, GiftService.class, 2100, new Intent(context, GiftService.class).putExtra("actionId", GiftService.ACTION_UPDATEGIFTDETAILS)
                .putExtra("eventId", "103").putExtra("accessToken", token).putExtra("purchasedWishlistItemCode", "B001").putExtra("purchasedWishlistItemName", "Soft Blanket")
                .putExtra("purchasedWishlistItemImageURL", "/store/images/B001.png").putExtra("purchasedWishlistItemPrice", "25.00")
                .putExtra("giftMessage", "Congratulations!").putExtra("wishlistId", server.rows("wishlists").get(0).getString("id")));
        GiftService.enqueueWork(context, GiftService.class, 2100, new Intent(context, GiftService.class).putExtra("actionId", GiftService.ACTION_WISHLISTITEMACCESS)
                .putExtra("eventId", "103").putExtra("accessToken", token).putExtra("wishlistItemCode", "B003").putExtra("isBlockOrRelease", true));
        settle();

        // The book Ana is looking at is refused to the admin.
        assertEquals("[Soft Blanket, Wooden Rattle, Story Book Set]", names(list).toString());
        // Child 2 is item B003. The web view opens, the dialog is answered and the view finishes,
        // while the lock stays with the attendee's user id.
        list.getChildAt(2).findViewById(R.id.buyButton).performClick();
        WishlistItemWebView held = next(wishlists, WishlistItemWebView.class);
        settle();
        answer(true);
        assertTrue(held.isFinishing());
        assertEquals("U2", server.rows("locks").get(0).getString("userId"));
        Map<String, String> data = new HashMap<>();
        data.put("isNewGiftlist", "true");
        data.put("eventId", "103");
        data.put("purchaserUserName", "Ana Attendee");
        // The gift push is delivered by calling onMessageReceived on the admin app's listener
        // service directly, with a data-only RemoteMessage naming the event and purchaser.
        Robolectric.buildService(velvinia.lordelorAdmin.Services.FCMListenerService.class).create().get().onMessageReceived(new RemoteMessage("server", data));
        settle();
        // The push leads to a posted notification with id 3.
        assertNotNull(shadowOf((NotificationManager) context.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(3));

        wishlists.findViewById(R.id.showGiftlist).performClick();
        GiftlistActivity gifts = next(wishlists, GiftlistActivity.class);
        // The first gift row carries the item name, the purchaser's name and the gift message.
        String row = rows((RecyclerView) gifts.findViewById(R.id.giftlist_recyclerView)).get(0);
        assertTrue(row, row.contains("Soft Blanket") && row.contains("Ana Attendee") && row.contains("Congratulations!"));
    }
}
