package c7;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the short-link builder: the long link carries the deep link and the app and
 * campaign parameters under the domain prefix; the short link is the prefix and a code computed
 * from the long link.
 */
public class LinkBuilder {
    private Uri link;
    private String domainUriPrefix;
    private b_2 androidParameters;
    private d_2 iosParameters;
    private e_2 analyticsParameters;

    /** The deep link. */
    public LinkBuilder f(Uri link) {
        this.link = link;
        return this;
    }

    /** The domain prefix of the short link. */
    public LinkBuilder c(String domainUriPrefix) {
        this.domainUriPrefix = domainUriPrefix;
        return this;
    }

    public LinkBuilder b(b_2 parameters) {
        androidParameters = parameters;
        return this;
    }

    public LinkBuilder d(d_2 parameters) {
        iosParameters = parameters;
        return this;
    }

    public LinkBuilder e(e_2 parameters) {
        analyticsParameters = parameters;
        return this;
    }

    /** Shortens the link; suffix 2 gives a short code, any other a longer one. */
    public Task<h_2> a(int suffix) {
        if (link == null || domainUriPrefix == null) {
            return Tasks.forException(new IllegalArgumentException("A link and a domain prefix are needed"));
        }
        Uri.Builder longLink = Uri.parse(domainUriPrefix).buildUpon().appendQueryParameter("link", link.toString());
        if (androidParameters != null) {
            androidParameters.appendTo(longLink);
        }
        if (iosParameters != null) {
            iosParameters.appendTo(longLink);
        }
        if (analyticsParameters != null) {
            analyticsParameters.appendTo(longLink);
        }
        Uri longUri = longLink.build();
        String code = code(longUri.toString()).substring(0, suffix == 2 ? 6 : 17);
        return Tasks.forResult(new h_2(Uri.parse(domainUriPrefix + "/" + code)));
    }

    private static String code(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder code = new StringBuilder();
            for (byte b : digest) {
                code.append(Character.forDigit((b & 0xff) % 36, 36));
            }
            return code.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
