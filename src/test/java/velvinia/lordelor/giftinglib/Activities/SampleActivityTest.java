package velvinia.lordelor.giftinglib.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import support.AppTest;
import velvinia.lordelor.giftinglib.DAO.GiftDAO;
import velvinia.lordelor.giftinglib.R;
import velvinia.lordelor.giftinglib.Utils.HelperUtils;
import velvinia.lordelor.giftinglib.Utils.Urls;

/** giftinglib's own demo screen: it fetches the gifting formatter, inserts its sample wishlist and lists the items the library parses, once however often it starts. */
public class SampleActivityTest extends AppTest {

    @Test
    public void theSampleFetchesTheFormatterInsertsItsWishlistAndListsItsItems() throws Exception {
        // The host apps' BaseActivity passes null; the configured gifting server stays.
        new Urls(Urls.URL_NONE, context).setBaseUrl(null);
        assertEquals(server.url() + "/CityConnector/GetGiftingFormatterStr.do", new Urls(Urls.URL_FORMATTER_GET, context).getUrl());

        SampleActivity sample = Robolectric.buildActivity(SampleActivity.class).setup().get();
        settle();
        assertEquals("true", HelperUtils.getSharedPreferencesString("LordeLorGiftingLib_PREF_DATA_PERM", "LordeLorGiftingLib_GiftingFormatterJSON", context));
        assertTrue(new JSONObject(new GiftDAO(null, context).getFormatter(1)).has("item"));
        RecyclerView list = sample.findViewById(R.id.wishlist_recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);

        // The server holds the sample's wishlist with the items parsed from its page.
        JSONObject stored = server.rows("wishlists").get(0);
        assertEquals(SampleActivity.customWishlistURL, stored.getString("url"));
        assertEquals(3, stored.getJSONArray("items").length());
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("1. Soft Blanket", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("25.00", ((TextView) list.getChildAt(0).findViewById(R.id.price)).getText().toString());
        assertEquals("-", ((TextView) list.getChildAt(2).findViewById(R.id.price)).getText().toString());

        // Started again, it inserts the same address once more: the event still holds one wishlist of three items.
        sample = Robolectric.buildActivity(SampleActivity.class).setup().get();
        settle();
        assertEquals(1, server.rows("wishlists").size());
        assertEquals(3, ((RecyclerView) sample.findViewById(R.id.wishlist_recyclerView)).getAdapter().getItemCount());
    }
}
