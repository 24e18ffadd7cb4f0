package c7;

import android.net.Uri;

/**
 * Stand-in for a built short link.
 */
public class h_2 {
    private final Uri shortLink;

    h_2(Uri shortLink) {
        this.shortLink = shortLink;
    }

    /** The short link. */
    public Uri M() {
        return shortLink;
    }
}
