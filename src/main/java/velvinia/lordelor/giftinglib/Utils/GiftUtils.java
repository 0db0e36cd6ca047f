package velvinia.lordelor.giftinglib.Utils;

import android.content.Context;

import velvinia.lordelor.giftinglib.Beans.Wishlist;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the items of each wishlist from its page with the gifting formatter of its provider. The
 * formatter JSON sent by the server holds one entry per provider id, for example
 * {"1": {"item": {"start": "<li data-item", "end": "</li>"}, "code": {"start": "data-itemid=\"", "end": "\""}, ...}}.
 * "item" cuts the page into item blocks (each from its start text up to the next end text); every
 * other rule (code, customCode, name, price, comment, url, image) takes the text between its start
 * and end inside a block.
 */
public class GiftUtils {
    static final String[] ITEM_KEYS = {"code", "customCode", "name", "price", "comment", "url", "image"};

    Context context;

    public GiftUtils(Context context) {
        this.context = context;
    }

    /**
     * Fills "items" of every wishlist in wishlist.getWishlists_json() whose page could be fetched and
     * whose provider has a formatter; the others keep their items. Returns the same wishlist.
     */
    public Wishlist parseWishlists(Wishlist wishlist, String eventId) throws JSONException {
        JSONObject formatters = wishlist.getFormatter_json();
        JSONArray wishlists = wishlist.getWishlists_json() != null ? wishlist.getWishlists_json().optJSONArray("wishlists") : null;

        for (int i = 0; formatters != null && wishlists != null && i < wishlists.length(); i++) {
            JSONObject wishlist_json = wishlists.getJSONObject(i);
            String provider = Integer.toString(wishlist_json.optInt("provider"));
            String pageUrl = wishlist_json.optString("url", null);
            if (!formatters.has(provider) || !StringUtils.isValid(pageUrl))
                continue;

            JSONObject formatter = new JSONObject(formatters.getString(provider));
            String page = new NetworkUtils(context, null, true, pageUrl).getResponse();
            if (!formatter.has("item") || !StringUtils.isValid(page))
                continue;

            wishlist_json.put("items", parseItems(page, pageUrl, formatter));
        }
        return wishlist;
    }

    private JSONArray parseItems(String page, String pageUrl, JSONObject formatter) throws JSONException {
        JSONArray items = new JSONArray();
        JSONObject itemRule = formatter.getJSONObject("item");
        int from = 0;
        int start;
        while ((start = page.indexOf(itemRule.getString("start"), from)) >= 0) {
            int end = page.indexOf(itemRule.getString("end"), start + itemRule.getString("start").length());
            end = end >= 0 ? end : page.length();
            String block = page.substring(start, end);
            from = Math.max(end, start + 1);

            JSONObject item = new JSONObject();
            for (String key : ITEM_KEYS) {
                String value = formatter.has(key) ? cut(block, formatter.getJSONObject(key)) : null;
                if (value != null && (key.equals("url") || key.equals("image")))
                    value = toAbsoluteUrl(pageUrl, value);
                if (value != null)
                    item.put(key, value);
            }
            // Items without a code cannot be told apart between runs, so they are left out.
            if (!StringUtils.isValid(item.optString("code")))
                continue;
            if (!item.has("customCode")) item.put("customCode", item.getString("code"));
            if (!item.has("name")) item.put("name", "");
            if (!item.has("price")) item.put("price", "-");
            if (!item.has("url")) item.put("url", pageUrl);
            if (!item.has("image")) item.put("image", "");
            items.put(item);
        }
        return items;
    }

    // Text between the rule's start and the next end, or null when start is not in the block
    private String cut(String block, JSONObject rule) throws JSONException {
        int start = block.indexOf(rule.getString("start"));
        if (start < 0)
            return null;
        start += rule.getString("start").length();
        int end = block.indexOf(rule.getString("end"), start);
        return (end >= 0 ? block.substring(start, end) : block.substring(start)).trim();
    }

    private String toAbsoluteUrl(String pageUrl, String url) {
        try {
            return new URL(new URL(pageUrl), url).toString();
        } catch (MalformedURLException e) {
            return url;
        }
    }
}
