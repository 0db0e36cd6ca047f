// Part of the replacement server (stub): Points the app's server addresses at the replacement server through the settings its code already exposes.
package server;

import android.content.Context;

public class AppSettings {

    public static void pointApp(Server server, Context context) {
        String url = server.url();
        velvinia.cityConn.Utils.Urls.baseDomain = url;
        velvinia.cityConn.Activities.BaseActivity.serverUrl = url;
        velvinia.lordelorAdmin.Activities.BaseActivity.serverUrl = url;
        velvinia.cityConn.Utils.Urls.playstoreListing = url + "/store/apps/details?id=velvinia.cityConn";
        // commit() writes synchronously, so both stored base URLs are saved before this method
        // returns.
        context.getSharedPreferences("LordeLorAdmin_PREF_DATA_PERM", 0).edit().putString("LordeLorAdmin_BaseDomainURL", url).commit();
        context.getSharedPreferences("LordeLorGiftingLib_PREF_DATA_PERM", 0).edit().putString("LordeLorGiftingLib_UrlBaseUrl", url + "/CityConnector/").commit();
        velvinia.lordelor.giftinglib.Activities.SampleActivity.customWishlistURL = url + "/store/wishlist/baby-shower";
        velvinia.appversionchecker.Utils.Urls.parser = url + "/appversionchecker/jsonParser.txt";
        velvinia.appversionchecker.Utils.Urls.version_playstore = url + "/store/apps/details?id=";
        System.setProperty("twitter4j.restBaseURL", url + "/1.1/");
        System.setProperty("twitter4j.oauth.requestTokenURL", url + "/oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", url + "/oauth/authorize");
        System.setProperty("twitter4j.oauth.authenticationURL", url + "/oauth/authenticate");
        System.setProperty("twitter4j.oauth.accessTokenURL", url + "/oauth/access_token");
    }
}
