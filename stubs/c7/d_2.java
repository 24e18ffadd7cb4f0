package c7;

import android.net.Uri;

/**
 * Stand-in for a short link's iOS parameters: the bundle id and the App Store id.
 */
public class d_2 {
    private final String bundleId;
    private final String appStoreId;

    private d_2(String bundleId, String appStoreId) {
        this.bundleId = bundleId;
        this.appStoreId = appStoreId;
    }

    void appendTo(Uri.Builder link) {
        link.appendQueryParameter("ibi", bundleId);
        if (appStoreId != null) {
            link.appendQueryParameter("isi", appStoreId);
        }
    }

    public static class a_2 {
        private final String bundleId;
        private String appStoreId;

        public a_2(String bundleId) {
            this.bundleId = bundleId;
        }

        public a_2 b(String appStoreId) {
            this.appStoreId = appStoreId;
            return this;
        }

        public d_2 a() {
            return new d_2(bundleId, appStoreId);
        }
    }
}
