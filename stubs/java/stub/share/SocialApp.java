package stub.share;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the WeChat, Facebook and Twitter apps that the app shares to: each takes a share of
 * a link with a title, while it is installed. Tests may uninstall one.
 */
public class SocialApp {

    public static final String WECHAT = "wechat";
    public static final String WECHAT_MOMENTS = "wechat_moments";
    public static final String FACEBOOK = "facebook";
    public static final String TWITTER = "twitter";

    private static final Set<String> UNINSTALLED = new HashSet<>();

    public static boolean isInstalled(String app) {
        return !UNINSTALLED.contains(app);
    }

    /** Stand-in control: installs or removes an app. */
    public static void setInstalled(String app, boolean installed) {
        if (installed) {
            UNINSTALLED.remove(app);
        } else {
            UNINSTALLED.add(app);
        }
    }

    /** True when the app took the share: it is installed and the link is a web address. */
    public static boolean share(String app, String url, String title) {
        return isInstalled(app) && url != null && url.startsWith("http") && title != null;
    }
}
