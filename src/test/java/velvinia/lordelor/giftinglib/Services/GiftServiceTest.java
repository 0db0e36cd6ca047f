/*
 * Exercises the gifting jobs as their callers start them. Helpers sign users in for tokens, queue
 * GiftService or GiftAdminService work with intents built from key/value extras, and collect the
 * local broadcasts each job sends, while GiftDAO reads back what the jobs stored. Most tests begin
 * with addBabyShowerWishlist, which gets an organiser token and fetches the formatter before the
 * admin add. A list from heard gathers only intents sent after it is registered, so it must be
 * created before the job whose broadcast it expects.
 */
package velvinia.lordelor.giftinglib.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import support.AppTest;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.lordelor.giftinglib.Beans.GiftlistItem;
import velvinia.lordelor.giftinglib.Beans.Wishlist;
import velvinia.lordelor.giftinglib.Beans.WishlistItem;
import velvinia.lordelor.giftinglib.DAO.GiftDAO;

/** Jobs of giftinglib's GiftService and GiftAdminService, started with the intents their callers use, against the replacement server. */
public class GiftServiceTest extends AppTest {

    /**
     * Every job intent carries this event id, so all wishlists and gifts in these tests belong to
     * one event.
     */
    static final String EVENT = "103";

    /** Signs a user in through the user app and returns the access token it stored. */
    String token(String email, String name) throws Exception {
        signIn(email, name);
        String token = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_AccessToken", context).split(" ;;; ")[0];
        // Clearing the user app's preferences after reading the token lets the next call sign
        // another user in from a blank state, while the returned string keeps this user's token
        // usable.
        context.getSharedPreferences("LordeLor_PREF_DATA_PERM", 0).edit().clear().commit();
        return token;
    }

    List<Intent> heard(String action) {
        List<Intent> heard = new ArrayList<>();
        // The returned list grows as matching local broadcasts arrive. The receiver is never
        // unregistered, so every later broadcast with this action in the test lands in the same
        // list, and indexes count from the first one.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) { heard.add(intent); }
        }, new IntentFilter(action));
        return heard;
    }

    void gift(int actionId, String token, Object... extras) throws Exception {
        Intent intent = intent(GiftService.class, actionId, token, extras);
        // Job id 2100 identifies GiftService work to enqueueWork (GiftAdminService uses 2200), and
        // settle() is called before returning so assertions see the job's effects.
        GiftService.enqueueWork(context, GiftService.class, 2100, intent);
        settle();
    }

    void admin(int actionId, String token, Object... extras) throws Exception {
        GiftAdminService.enqueueWork(context, GiftAdminService.class, 2200, intent(GiftAdminService.class, actionId, token, extras));
        settle();
    }

    Intent intent(Class<?> service, int actionId, String token, Object... extras) {
        Intent intent = new Intent(context, service).putExtra("actionId", actionId).putExtra("eventId", EVENT).putExtra("accessToken", token);
        // Extras come as key, value pairs, so an odd count fails with
        // ArrayIndexOutOfBoundsException and keys must be Strings. A value that is neither Boolean
        // nor Integer is cast to String: a null goes in as a null String, and any other type
        // throws ClassCastException.
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Boolean) intent.putExtra((String) extras[i], (Boolean) extras[i + 1]);
            else if (extras[i + 1] instanceof Integer) intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        return intent;
    }

    /** The organiser fetches the formatter as the admin wishlist screen does, then adds the baby-shower wishlist. */
    String addBabyShowerWishlist() throws Exception {
        String olivia = token("organizer@example.com", "Olivia Organizer");
        // The formatter is fetched with isAdmin true, as the admin screen does, before the add job
        // runs with the organiser's token, the message and the store page address.
        gift(GiftService.ACTION_UPDATEFORMATTER, olivia, "isAdmin", true);
        admin(GiftAdminService.ACTION_ADDWISHLIST, olivia, "notificationMessage", "Gifts for the baby!", "wishlistURL", server.url() + "/store/wishlist/baby-shower");
        return olivia;
    }

    List<String> codes(Wishlist wishlist) {
        List<String> codes = new ArrayList<>();
        // A wishlist with no item list yields an empty list instead of failing, and item order is
        // kept so results compare against List.of.
        for (WishlistItem item : wishlist.getWishlistItems() == null ? new ArrayList<WishlistItem>() : wishlist.getWishlistItems()) codes.add(item.getCode());
        return codes;
    }

    @Test
    public void anAdminAddsAWishlistAndGuestsGetItsItems() throws Exception {
        List<Intent> added = heard(GiftAdminService.wishlistAdded_intentBroadcastName);
        addBabyShowerWishlist();

        Wishlist parsed = new GiftDAO(EVENT, context).getWishlist(false);
        // The store page's three items come back in page order; the blanket's image file shows
        // item images are downloaded when the wishlist is added.
        assertEquals(List.of("B001", "B002", "B003"), codes(parsed));
        WishlistItem blanket = parsed.getWishlistItem("B001");
        assertEquals("Soft Blanket", blanket.getName());
        assertEquals("25.00", blanket.getPrice());
        assertEquals("Any colour", blanket.getComment());
        assertEquals(server.url() + "/store/item/B001", blanket.getUrl());
        assertTrue(new File(Wishlist.getLocalImagePath(blanket)).isFile());
        assertFalse(added.isEmpty());

        // A guest's fetch replaces the stored copy with what the server now holds: the items the admin pushed.
        List<Intent> gifting = heard(GiftService.gifting_intentBroadcastName);
        // Ana's fetch carries the admin's notification message in the gifting broadcast.
        gift(GiftService.ACTION_GETURL, token("ana@example.com", "Ana Attendee"), "isAdmin", false);
        assertEquals("Gifts for the baby!", gifting.get(0).getStringExtra("notificationMessage"));
        assertEquals(List.of("B001", "B002", "B003"), codes(new GiftDAO(EVENT, context).getWishlist(false)));
    }

    @Test
    public void aGiftItemHeldByOneUserIsRefusedToAnother() throws Exception {
        addBabyShowerWishlist();
        String ana = token("ana@example.com", "Ana Attendee"), ben = token("ben@example.com", "Ben Guest");
        List<Intent> access = heard(GiftService.wishlistAccess_intentBroadcastName);

        // isBlockOrRelease true asks to hold the item and false releases it; the access
        // broadcast's isAccess says whether the hold was granted.
        gift(GiftService.ACTION_WISHLISTITEMACCESS, ana, "wishlistItemCode", "B001", "isBlockOrRelease", true);
        assertTrue(access.get(0).getBooleanExtra("isAccess", false));
        assertTrue(new GiftDAO(EVENT, context).getAccessItemList().containsKey("B001"));

        gift(GiftService.ACTION_WISHLISTITEMACCESS, ben, "wishlistItemCode", "B001", "isBlockOrRelease", true);
        assertFalse(access.get(1).getBooleanExtra("isAccess", true));
        // While Ana holds it, Ben's wishlist leaves it out.
        gift(GiftService.ACTION_GETURL, ben, "isAdmin", false);
        assertEquals(List.of("B002", "B003"), codes(new GiftDAO(EVENT, context).getWishlist(false)));

        // Ana leaves the item's page: released, so Ben gets it.
        gift(GiftService.ACTION_WISHLISTITEMACCESS, ana, "wishlistItemCode", "B001", "isBlockOrRelease", false);
        gift(GiftService.ACTION_WISHLISTITEMACCESS, ben, "wishlistItemCode", "B001", "isBlockOrRelease", true);
        // Of the four access jobs, only the three hold requests produce a broadcast, so Ana's
        // release sends none; the third broadcast, Ben's retry, grants access.
        assertEquals(3, access.size());
        assertTrue(access.get(2).getBooleanExtra("isAccess", false));
    }

    @Test
    public void aPurchaseReachesTheAdminsGiftlist() throws Exception {
        String olivia = addBabyShowerWishlist();
        String ana = token("ana@example.com", "Ana Attendee");
        WishlistItem rattle = new GiftDAO(EVENT, context).getWishlist(false).getWishlistItem("B002");

        // The purchase details are copied from the stored item, and the wishlist id is sent as a
        // String.
        gift(GiftService.ACTION_UPDATEGIFTDETAILS, ana, "purchasedWishlistItemCode", "B002", "purchasedWishlistItemName", rattle.getName(),
                "purchasedWishlistItemImageURL", rattle.getImageURL(), "purchasedWishlistItemPrice", rattle.getPrice(),
                "giftMessage", "Congratulations!", "wishlistId", Integer.toString(rattle.getWishlistId()));
        // The purchase is recorded on the device at once, before the admin downloads the giftlist.
        assertTrue(new GiftDAO(EVENT, context).getWishlist(false).isPurchased());

        List<Intent> downloaded = heard(GiftAdminService.giftlistDownloaded_intentBroadcastName);
        admin(GiftAdminService.ACTION_GETGIFTLIST, olivia);
        assertEquals(1, downloaded.size());
        List<GiftlistItem> gifts = new GiftDAO(EVENT, context).getGiftlist();
        assertEquals(1, gifts.size());
        // The gift's id is the item code, and the purchaser name comes from Ana's sign-in.
        assertEquals("B002", gifts.get(0).getId());
        assertEquals("Wooden Rattle", gifts.get(0).getName());
        assertEquals("Congratulations!", gifts.get(0).getMessage());
        assertEquals("Ana Attendee", gifts.get(0).getPurchaserUserName());
        assertTrue(new File(GiftlistItem.getLocalImagePath(gifts.get(0))).isFile());
        // A bought item is gone from the guests' list.
        gift(GiftService.ACTION_GETURL, token("ben@example.com", "Ben Guest"), "isAdmin", false);
        assertEquals(List.of("B001", "B003"), codes(new GiftDAO(EVENT, context).getWishlist(false)));
    }

    @Test
    public void anAdminDeletesAWishlist() throws Exception {
        String olivia = addBabyShowerWishlist();
        // The wishlist id is read from a stored item, here B001.
        int id = new GiftDAO(EVENT, context).getWishlist(false).getWishlistItem("B001").getWishlistId();
        List<Intent> deleted = heard(GiftAdminService.wishlistDeleted_intentBroadcastName);

        admin(GiftAdminService.ACTION_DELETEWISHLIST, olivia, "wishlistId", id, "wishlistURL", server.url() + "/store/wishlist/baby-shower");
        assertEquals(1, deleted.size());
        // After deletion the item list is null and the wishlists array is empty rather than
        // missing.
        assertNull(new GiftDAO(EVENT, context).getWishlist(false).getWishlistItems());
        assertEquals(0, new GiftDAO(EVENT, context).getWishlist(false).getWishlists_json().getJSONArray("wishlists").length());

        // Deleting it again fails at the server; the screen is still told to re-read.
        admin(GiftAdminService.ACTION_DELETEWISHLIST, olivia, "wishlistId", id, "wishlistURL", server.url() + "/store/wishlist/baby-shower");
        assertEquals(2, deleted.size());
    }

    @Test
    public void aHeldItemThatLeavesTheWishlistPageIsReportedAsPurchased() throws Exception {
        gift(GiftService.ACTION_UPDATEFORMATTER, token("ana@example.com", "Ana Attendee"), "isAdmin", false);
        String item = "{\"code\":\"%s\",\"customCode\":\"%s\",\"name\":\"%s\",\"price\":\"1\",\"url\":\"u\",\"image\":\"\"}";
        // Three wishlists are inserted directly. Id 1 points to the store page and holds B001 plus
        // X9 and Y8, which the page lacks. Id 2 is under provider 2, and id 3 points to a page
        // address the server does not serve.
        new GiftDAO(EVENT, context).insertWishlist("{\"wishlists\":["
                + "{\"id\":1,\"provider\":1,\"url\":\"" + server.url() + "/store/wishlist/baby-shower\",\"items\":[" + String.format(item, "B001", "B001", "Blanket") + ","
                + String.format(item, "X9", "X9", "Sold out") + "," + String.format(item, "Y8", "Y8", "Removed") + "]},"
                + "{\"id\":2,\"provider\":2,\"url\":\"" + server.url() + "/store/wishlist/other\",\"items\":[" + String.format(item, "Z7", "Z7", "Kept") + "]},"
                + "{\"id\":3,\"provider\":1,\"url\":\"" + server.url() + "/store/wishlist/missing\",\"items\":[" + String.format(item, "W6", "W6", "Kept too") + "]}]}",
                "msg", "7, 3, 1", 203);
        // Only X9 is marked as held by this user; Y8 is left unheld.
        new GiftDAO(EVENT, context).updateWishlistItemAccess("X9", true);
        List<Intent> refreshed = heard(GiftService.wishlistRefresh_intentBroadcastName);

        // As the user app's wishlist screen asks for a re-parse.
        gift(GiftService.ACTION_PARSEWISHLIST, null, "isAdmin", false);

        // The page gives B001-B003; a provider without a formatter and a page that can't be had keep their items.
        assertEquals(List.of("B001", "B002", "B003", "Z7", "W6"), codes(new GiftDAO(EVENT, context).getWishlist(false)));
        // Of the items that left the page only the one this user held counts as bought.
        assertEquals(List.of("X9"), codes((Wishlist) refreshed.get(0).getSerializableExtra("purchasedItems")));
    }

    @Test
    public void onlyAnEventAdminAddsAWishlistAndOnlyKnownUsersFetchIt() throws Exception {
        String ana = token("ana@example.com", "Ana Attendee");
        gift(GiftService.ACTION_UPDATEFORMATTER, ana, "isAdmin", false);
        List<Intent> added = heard(GiftAdminService.wishlistAdded_intentBroadcastName);
        admin(GiftAdminService.ACTION_ADDWISHLIST, ana, "notificationMessage", "Mine!", "wishlistURL", server.url() + "/store/wishlist/baby-shower");
        assertTrue(added.isEmpty());
        // A non-admin's add stores no wishlist and sends no added broadcast.
        assertEquals(0, new GiftDAO(EVENT, context).getWishlist(false).getWishlists_json().getJSONArray("wishlists").length());

        List<Intent> gifting = heard(GiftService.gifting_intentBroadcastName);
        gift(GiftService.ACTION_GETURL, "not-a-token", "isAdmin", false);
        // An unrecognised token gets no gifting broadcast.
        assertTrue(gifting.isEmpty());
    }

    @Test
    public void remindersDoneAndThePurchaseSurviveAWishlistRefresh() throws Exception {
        String ana = token("ana@example.com", "Ana Attendee");
        gift(GiftService.ACTION_GETURL, ana, "isAdmin", false);
        GiftDAO dao = new GiftDAO(EVENT, context);
        // getWishlist(true) returns the wishlist while it is marked new; after
        // setNewWishlistStatus(false) below it returns null.
        Wishlist wishlist = dao.getWishlist(true);
        assertEquals("Pick a gift for the couple!", wishlist.getNotificationMessage());
        assertEquals("7, 3, 1", wishlist.getNotificationInterval());
        assertEquals(203, wishlist.getNotificationIntervalSessionId());

        wishlist.addNotificationIntervalDone(7);
        wishlist.addNotificationIntervalDone(3);
        // Adding 7 a second time keeps one entry, so the done list reads "7, 3" in insertion
        // order.
        wishlist.addNotificationIntervalDone(7);
        dao.updateIntervalDone(wishlist.getNotificationIntervalDone());
        dao.setPurchaseStatus(true);
        dao.setNewWishlistStatus(false);
        assertNull(dao.getWishlist(true));

        // The second fetch makes the wishlist new again but keeps the done intervals and the
        // purchased flag stored on the device.
        gift(GiftService.ACTION_GETURL, ana, "isAdmin", false);
        Wishlist again = dao.getWishlist(true);
        assertEquals("7, 3", again.getNotificationIntervalDone());
        assertTrue(again.isNotificationIntervalDone(3));
        assertFalse(again.isNotificationIntervalDone(1));
        assertTrue(again.isPurchased());
    }
}
