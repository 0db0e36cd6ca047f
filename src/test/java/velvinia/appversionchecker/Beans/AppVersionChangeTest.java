/*
 * Checks AppVersionChange's comparisons between a server version and a client version under a
 * threshold, and its version-name cleanup. The AppTest context supplies the preferences.
 */
package velvinia.appversionchecker.Beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import support.AppTest;
import velvinia.appversionchecker.Utils.HelperUtils;

/** The comparison rules the upgrade prompts read. */
public class AppVersionChangeTest extends AppTest {

    AppVersionChange change(String server, String client, int threshold) {
        return new AppVersionChange(server, client, "notes", threshold, false, context);
    }

    @Test
    public void bigSmallNewAndIgnoredChanges() {
        AppVersionChange big = change("4.0", "3.50", 1);
        assertTrue(big.isNew() && big.isBigVersionChange() && !big.isSmallVersionChange());

        // The client name carries a -debug suffix, yet 3.51 against 3.50 still counts as a small
        // change.
        AppVersionChange small = change("3.51", "3.50-debug", 1);
        assertTrue(small.isNew() && small.isSmallVersionChange() && !small.isBigVersionChange());

        // 3.50.2 over 3.50 with threshold 5 counts as new but triggers neither kind of change.
        AppVersionChange underThreshold = change("3.50.2", "3.50", 5);
        assertTrue(underThreshold.isNew());
        assertFalse(underThreshold.isSmallVersionChange() || underThreshold.isBigVersionChange());

        AppVersionChange older = change("3.49", "3.50", 1);
        assertFalse(older.isNew() || older.isSmallVersionChange() || older.isBigVersionChange());
        assertFalse(change(null, "3.50", 1).isNew());

        assertFalse(small.isUserIgnored());
        // Storing 3.51 as the ignored version marks only a change to exactly 3.51 as ignored; 3.52
        // is not.
        HelperUtils.setSharedPreferencesString("AppVersionChecker_PREF_DATA_PERM", "AppVersionChecker_VersionUserIgnored", "3.51", context);
        assertTrue(change("3.51", "3.50", 1).isUserIgnored());
        assertFalse(change("3.52", "3.50", 1).isUserIgnored());
    }

    @Test
    public void versionNamesAreCleanedToTheirNumbers() {
        assertEquals("3.50", AppVersionChange.cleanupAppVersion("3.50-debug"));
        assertEquals("1.2.3", AppVersionChange.cleanupAppVersion(" 1.2.3.4 "));
        assertNull(AppVersionChange.cleanupAppVersion("beta"));
        assertNull(AppVersionChange.cleanupAppVersion(null));
    }
}
