package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Stand-in for a built short link.
 */
public class ShortDynamicLink {
    /** How long a short link's code is. */
    public @interface Suffix {
        /**
         * The library's Suffix also has UNGUESSABLE, which is missing here; any value but SHORT
         * gives 17 characters.
         */
        int SHORT = 2;
    }

    private final Uri shortLink;

    ShortDynamicLink(Uri shortLink) {
        this.shortLink = shortLink;
    }

    public Uri getShortLink() {
        return shortLink;
    }
}
