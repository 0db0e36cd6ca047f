/*
 * Settings screen built from a preferences XML resource, with two entries wired in code. The
 * contact entry opens an email chooser whose subject includes the stored user name, then closes
 * the screen. The exit-event entry is enabled only when a non-empty current event id is stored.
 */
package velvinia.cityConn.Activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import velvinia.cityConn.R;
import velvinia.cityConn.Utils.HelperUtils;

public class SettingsActivity extends PreferenceActivity {
    public SettingsActivity() {
        super();
    }

    Context context;   //Activity context
    Preference contactUs_pref, isExitEvent_pref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // Must run before findPreference, which looks up keys in the loaded hierarchy.
        addPreferencesFromResource(R.xml.preferences);   //Load Preferences xml

        isExitEvent_pref = (Preference) findPreference("isExitEvent_pref");
        contactUs_pref = (Preference) findPreference("contactUs_pref");

        contactUs_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@app.example"));
                email.putExtra(Intent.EXTRA_SUBJECT, "Hello From " + HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM",
                        "LordeLor_UserName", context));

                //Let the user pick an email client
                startActivity(Intent.createChooser(email, "Send EMail"));

                SettingsActivity.this.finish();
                // Returning false leaves the default click handling in place.
                return false;
            }
        });

        // Reads the current event twice; an absent or empty id leaves the exit entry in whatever
        // enabled state the XML sets.
        if(HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM",
                "LordeLor_CurrentEvent", context) != null &&
                HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM",
                "LordeLor_CurrentEvent", context).length() > 0) {

            isExitEvent_pref.setEnabled(true);
            isExitEvent_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The listener only returns false, so the click gets the default preference
                    // handling.
                    return false;
                }
            });
        }
    }
}
