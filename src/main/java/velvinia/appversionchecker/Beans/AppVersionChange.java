package velvinia.appversionchecker.Beans;

import android.content.Context;

import velvinia.appversionchecker.Utils.HelperUtils;
import velvinia.appversionchecker.Utils.StringUtils;

import java.io.Serializable;

/**
 * Compares the store (server) version with the installed (client) version. Versions are
 * major.minor[.patch]: a newer major is a big change (upgrade needed), a newer minor/patch by at
 * least the threshold (minor*100 + patch) is a small change. Travels in the broadcast intent, so
 * everything is worked out here and the context is not kept.
 */
public class AppVersionChange implements Serializable {
    String serverVersion;
    String clientVersion;
    String releaseNotes;
    int smallVersionChangeThreshold;

    boolean isNew;
    boolean isBigVersionChange;
    boolean isSmallVersionChange;
    boolean isUserIgnored;

    public AppVersionChange(String serverVersion, String clientVersion, String releaseNotes, int smallVersionChangeThreshold, boolean isLog, Context context) {
        this.serverVersion = serverVersion;
        this.clientVersion = clientVersion;
        this.releaseNotes = releaseNotes;
        this.smallVersionChangeThreshold = smallVersionChangeThreshold;

        int[] server = getVersionParts(cleanupAppVersion(serverVersion));
        int[] client = getVersionParts(cleanupAppVersion(clientVersion));
        if (server != null && client != null) {
            int serverMinor = server[1] * 100 + server[2];
            int clientMinor = client[1] * 100 + client[2];
            isNew = (server[0] * 10000 + serverMinor) > (client[0] * 10000 + clientMinor);
            isBigVersionChange = server[0] > client[0];
            isSmallVersionChange = isNew && !isBigVersionChange && (serverMinor - clientMinor) >= smallVersionChangeThreshold;
        }

        String userIgnoredVersion = HelperUtils.getSharedPreferencesString("AppVersionChecker_PREF_DATA_PERM", "AppVersionChecker_VersionUserIgnored", context);
        isUserIgnored = serverVersion != null && serverVersion.equals(userIgnoredVersion);

        HelperUtils.log(isLog, "AppVersionChange : " + clientVersion + " -> " + serverVersion + " isNew : " + isNew
                + " isBig : " + isBigVersionChange + " isSmall : " + isSmallVersionChange + " isUserIgnored : " + isUserIgnored);
    }

    /**
     * Keeps the leading digits(.digits){0,2} of a version name, e.g. "3.50-debug" gives "3.50".
     * Null, or a name that does not start with a digit, gives null.
     */
    public static String cleanupAppVersion(String versionName) {
        if (!StringUtils.isValid(versionName)) {
            return null;
        }
        String version = versionName.trim();
        int end = 0;
        int dots = 0;
        while (end < version.length() && (Character.isDigit(version.charAt(end))
                || (version.charAt(end) == '.' && dots < 2 && end + 1 < version.length() && Character.isDigit(version.charAt(end + 1))))) {
            if (version.charAt(end) == '.') {
                dots++;
            }
            end++;
        }
        return end > 0 ? version.substring(0, end) : null;
    }

    // major, minor and patch of a cleaned version; a missing part is 0
    private static int[] getVersionParts(String version) {
        if (version == null) {
            return null;
        }
        int[] parts = new int[3];
        String[] split = version.split("\\.");
        try {
            for (int i = 0; i < split.length; i++) {
                parts[i] = Integer.parseInt(split[i]);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return parts;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isBigVersionChange() {
        return isBigVersionChange;
    }

    public boolean isSmallVersionChange() {
        return isSmallVersionChange;
    }

    public boolean isUserIgnored() {
        return isUserIgnored;
    }
}
