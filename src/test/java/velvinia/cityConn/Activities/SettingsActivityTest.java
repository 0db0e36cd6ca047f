/*
 * Tests the settings screen's contact option after joining an event. The exit-event preference
 * must be enabled. Clicking contactUs must start a chooser whose wrapped intent is a SENDTO mail
 * carrying the user's name in its subject, and the screen must then finish.
 */
package velvinia.cityConn.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;

import org.junit.Test;
import org.robolectric.Robolectric;

/** SettingsActivity has no start in the app (its drawer entry is never added); it opens by its intent. */
public class SettingsActivityTest extends InEventTest {

    @Test
    public void contactUsWritesToSupport() throws Exception {
        join("101", 5, AnnouncementActivity.class);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(context, SettingsActivity.class)).setup().get();
        Preference exit = settings.findPreference("isExitEvent_pref");
        assertTrue(exit.isEnabled());

        // Drops earlier started activities so the next one read is the intent started by the
        // contact click.
        shadowOf(settings).clearNextStartedActivities();
        Preference contact = settings.findPreference("contactUs_pref");
        // Calls the preference's click listener directly, since no preference list is being
        // tapped.
        contact.getOnPreferenceClickListener().onPreferenceClick(contact);
        // The started intent wraps the mail intent under EXTRA_INTENT, as a chooser intent does.
        Intent email = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:support@app.example", email.getDataString());
        assertEquals("Hello From Ana Attendee", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(settings.isFinishing());
    }
}
