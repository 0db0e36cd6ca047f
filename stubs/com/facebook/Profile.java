// Stand-in for the Facebook SDK's Profile: the current user's profile, none until one is set (no profile can be fetched here).
package com.facebook;

import android.net.Uri;

public class Profile {
    private static Profile currentProfile;
    private final String id;
    private final Uri linkUri;
    private final Uri pictureUri;

    public Profile(String id, Uri linkUri, Uri pictureUri) {
        this.id = id;
        this.linkUri = linkUri;
        this.pictureUri = pictureUri;
    }

    public static Profile getCurrentProfile() { return currentProfile; }

    public static void setCurrentProfile(Profile profile) { currentProfile = profile; }

    public String getId() { return id; }

    public Uri getLinkUri() { return linkUri; }

    public Uri getProfilePictureUri(int width, int height) {
        return pictureUri.buildUpon().appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height)).build();
    }
}
