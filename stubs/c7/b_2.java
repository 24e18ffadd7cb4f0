package c7;

import android.net.Uri;

/**
 * Stand-in for a short link's Android parameters: the package that opens it.
 */
public class b_2 {
    private final String packageName;

    private b_2(String packageName) {
        this.packageName = packageName;
    }

    void appendTo(Uri.Builder link) {
        link.appendQueryParameter("apn", packageName);
    }

    public static class a_2 {
        private final String packageName;

        public a_2(String packageName) {
            this.packageName = packageName;
        }

        public b_2 a() {
            return new b_2(packageName);
        }
    }
}
