// Stand-in for the Facebook SDK's ShareLinkContent: a link to share with its title, description and image.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    /**
     * These are public fields here; the SDK class exposes the same values through getters.
     */
    public final String contentTitle, contentDescription;
    public final Uri imageUrl, contentUrl;

    private ShareLinkContent(Builder b) {
        contentTitle = b.contentTitle;
        contentDescription = b.contentDescription;
        imageUrl = b.imageUrl;
        contentUrl = b.contentUrl;
    }

    public static class Builder {
        private String contentTitle, contentDescription;
        private Uri imageUrl, contentUrl;

        public Builder setContentTitle(String title) { contentTitle = title; return this; }

        public Builder setContentDescription(String description) { contentDescription = description; return this; }

        public Builder setImageUrl(Uri url) { imageUrl = url; return this; }

        public Builder setContentUrl(Uri url) { contentUrl = url; return this; }

        public ShareLinkContent build() { return new ShareLinkContent(this); }
    }
}
