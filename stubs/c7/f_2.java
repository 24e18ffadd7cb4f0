package c7;

/**
 * Stand-in for the short-link service (a link-shortening service that can't be had here):
 * c() is the service, a() starts a link.
 */
public final class f_2 {
    private static final f_2 instance = new f_2();

    private f_2() {
    }

    public static f_2 c() {
        return instance;
    }

    public LinkBuilder a() {
        return new LinkBuilder();
    }
}
