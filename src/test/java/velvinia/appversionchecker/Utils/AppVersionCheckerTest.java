/*
 * Drives AppVersionCheckerInit against the local server. The version read from the store page is
 * broadcast locally and cached in shared preferences with its fetch time. An older install gets a
 * forced upgrade dialog, and a minor update can be put off for that one version. Parser's rules
 * are also tested for cutting values out of a page. Call heard before starting a check so its
 * receiver catches the broadcast; await then waits for the checker's own threads.
 */
package velvinia.appversionchecker.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import support.AppTest;
import velvinia.appversionchecker.Beans.AppVersionChange;

/** The version check the user app starts: the store page and the parser rules come from the replacement server. */
public class AppVersionCheckerTest extends AppTest {

    /**
     * This is the preference file the checker reads and writes. Tests seed it to control whether
     * the store is asked again.
     */
    static final String PREFS = "AppVersionChecker_PREF_DATA_PERM";

    List<AppVersionChange> heard() {
        List<AppVersionChange> heard = new ArrayList<>();
        // Each AppVersionChange broadcast is appended in arrival order, so heard.size() counts the
        // checks that have finished.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) { heard.add((AppVersionChange) intent.getSerializableExtra("appVersionChange")); }
        }, new IntentFilter("velvinia.appVersionChange.broadcastIntentName"));
        return heard;
    }

    String pref(String key) { return HelperUtils.getSharedPreferencesString(PREFS, key, context); }

    @Test
    public void theStoreVersionIsFetchedCachedForADayAndBroadcast() throws Exception {
        List<AppVersionChange> heard = heard();
        new AppVersionCheckerInit(true, true, context.getPackageName(), context);
        await(() -> heard.size() == 1);
        // The local server's store page reports 1.0.0 while the installed app is 3.50, so the
        // change is not new.
        assertEquals("1.0.0", heard.get(0).getServerVersion());
        assertEquals("3.50", heard.get(0).getClientVersion());
        assertFalse(heard.get(0).isNew());
        assertEquals("Event chat, polls and gift lists.", pref("AppVersionChecker_VersionReleaseNotes"));

        // Within a day the stored version is used; a day later the store is asked again.
        String fetchedAt = pref("AppVersionChecker_VersionDateTime");
        // This overwrites the cached version but leaves its fetch time alone. The next check
        // reports 3.49 and the time stays the same, which shows the cache was read.
        HelperUtils.setSharedPreferencesString(PREFS, "AppVersionChecker_Version", "3.49", context);
        new AppVersionCheckerInit(true, true, context.getPackageName(), context);
        await(() -> heard.size() == 2);
        assertEquals("3.49", heard.get(1).getServerVersion());
        assertEquals(fetchedAt, pref("AppVersionChecker_VersionDateTime"));

        // An old fetch time makes the checker query the store again, so 1.0.0 returns and the
        // stored time is refreshed.
        HelperUtils.setSharedPreferencesString(PREFS, "AppVersionChecker_VersionDateTime", "20000101000000", context);
        new AppVersionCheckerInit(true, true, context.getPackageName(), context);
        await(() -> heard.size() == 3);
        assertEquals("1.0.0", heard.get(2).getServerVersion());
        assertNotEquals("20000101000000", pref("AppVersionChecker_VersionDateTime"));
    }

    @Test
    public void anOlderInstallIsPromptedToUpgrade() throws Exception {
        // Setting the installed version name to 0.9 against the store's 1.0.0 gives the change
        // that demands an upgrade.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "0.9";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The check gets an Activity here, not the application context, and the dialog appears for
        // it.
        new AppVersionCheckerInit(true, true, context.getPackageName(), activity);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A newer version of the app is now available. You NEED to upgrade to proceed!", shadowOf(dialog).getMessage().toString());
        // The forced prompt hides the negative button, leaving upgrade as the only choice.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Clicking upgrade starts a view intent whose data is the store address followed by the
        // package name.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Urls.version_playstore + context.getPackageName(), store.getDataString());
    }

    @Test
    public void aSmallChangeCanBePutOffForThatVersion() throws Exception {
        // A newer minor version found by the last check, under a day ago.
        HelperUtils.setSharedPreferencesString(PREFS, "AppVersionChecker_Version", "3.52", context);
        // A fetch time of now keeps the seeded 3.52 fresh, so the store is not asked and the
        // installed 3.50 sees a small change.
        HelperUtils.setSharedPreferencesString(PREFS, "AppVersionChecker_VersionDateTime", TimeUtils.getTimestamp(null, false, true), context);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<AppVersionChange> heard = heard();
        new AppVersionCheckerInit(true, true, context.getPackageName(), activity);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A newer version of the app is now available. Would you like to upgrade from 3.50 to 3.52?", shadowOf(dialog).getMessage().toString());
        // Declining the prompt stores 3.52 as the ignored version.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals("3.52", pref("AppVersionChecker_VersionUserIgnored"));

        // Clearing the dialog record lets the second check show that an ignored version still
        // broadcasts, with isUserIgnored set, but opens no dialog.
        ShadowAlertDialog.reset();
        new AppVersionCheckerInit(true, true, context.getPackageName(), activity);
        await(() -> heard.size() == 2);
        assertTrue(heard.get(1).isUserIgnored());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void parserRulesCutTheValueOutOfThePage() throws Exception {
        Parser parser = new Parser(context);
        String page = "<html><div itemprop=\"softwareVersion\"> 2.1.0 </div><p>Current Version</p><span>3.6.1</span><span>x</span></html>";
        // The default rules return the value untrimmed, spaces included.
        assertEquals(" 2.1.0 ", parser.parseValueFromHTML(page, "version"));

        // The rule list is applied in order: first find Current Version, then the next <span>
        // offset by startConstant, up to </span><span>. This yields 3.6.1.
        parser.parserJSON = new JSONObject("{\"android\":{\"version\":[{\"start\":\"Current Version\"},{\"start\":\"<span>\",\"startConstant\":6,\"end\":\"</span><span>\"}]}}");
        assertEquals("3.6.1", parser.parseValueFromHTML(page, "version"));
        // A key with no rule in this JSON gives null.
        assertNull(parser.parseValueFromHTML(page, "releaseNotes"));
    }

    @Test
    public void aSelfClosingTagWithTheRuleTextIsPassedOver() throws Exception {
        Parser parser = new Parser(context);
        String page = "<html><meta itemprop=\"softwareVersion\" content=\"2.1.0\"/><div itemprop=\"softwareVersion\">2.1.0</div></html>";
        // The meta tag comes first and self-closes with the value in an attribute, so the expected
        // result is the div's text.
        assertEquals("2.1.0", parser.parseValueFromHTML(page, "version"));
    }
}
