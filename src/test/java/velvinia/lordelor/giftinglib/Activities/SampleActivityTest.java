package velvinia.lordelor.giftinglib.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import support.AppTest;
import velvinia.lordelor.giftinglib.DAO.GiftDAO;
import velvinia.lordelor.giftinglib.R;
import velvinia.lordelor.giftinglib.Services.GiftService;
import velvinia.lordelor.giftinglib.Utils.HelperUtils;
import velvinia.lordelor.giftinglib.Utils.Urls;

/** giftinglib's own demo screen: it fetches the gifting formatter and lists the wishlist the library parses. */
public class SampleActivityTest extends AppTest {

    @Test
    public void theSampleFetchesTheFormatterAndListsTheParsedWishlist() throws Exception {
        // The host apps' BaseActivity passes null; the configured gifting server stays.
        new Urls(Urls.URL_NONE, context).setBaseUrl(null);
        assertEquals(server.url() + "/CityConnector/GetGiftingFormatterStr.do", new Urls(Urls.URL_FORMATTER_GET, context).getUrl());

        SampleActivity sample = Robolectric.buildActivity(SampleActivity.class).setup().get();
        settle();
        assertEquals("true", HelperUtils.getSharedPreferencesString("LordeLorGiftingLib_PREF_DATA_PERM", "LordeLorGiftingLib_GiftingFormatterJSON", context));
        assertTrue(new JSONObject(new GiftDAO(null, context).getFormatter(1)).has("item"));
        RecyclerView list = sample.findViewById(R.id.wishlist_recyclerView);
        assertNull(list.getAdapter());

        // A wishlist of the sample's event, re-parsed by the library: the screen lists the page's items.
        String eventId = sample.getString(R.string.eventId);
        new GiftDAO(eventId, context).insertWishlist("{\"wishlists\":[{\"id\":1,\"provider\":1,\"url\":\"" + server.url() + "/store/wishlist/baby-shower\",\"items\":[]}]}", "Hey There!", "7", 0);
        GiftService.enqueueWork(context, GiftService.class, 1, new Intent(context, GiftService.class).putExtra("actionId", 2).putExtra("eventId", eventId));
        settle();

        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("1. Soft Blanket", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("25.00", ((TextView) list.getChildAt(0).findViewById(R.id.price)).getText().toString());
        assertEquals("-", ((TextView) list.getChildAt(2).findViewById(R.id.price)).getText().toString());
    }
}
