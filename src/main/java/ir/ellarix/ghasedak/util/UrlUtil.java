package ir.ellarix.ghasedak.util;

/**
 * Every endpoint is a base URL plus a path. The base has no trailing slash and each path starts
 * with '/', giving ".../api/v2.1/theme".
 */
public class UrlUtil {
    private static final String BASE_URL_UP = "http://prod.backend.example";
    private static final String BASE_URL_LOCAL = "http://dev.backend.example";
    private static final String THEME_URL = "/api/v2.1/theme";
    private static final String CHANGED_URL = "/api/v2.1/changed";
    private static final String ACTIVITY_URL = "/api/v2.1/activity";
    private static final String CONTENT_URL = "/api/v2.1/content";
    private static final String CATEGORY_URL = "/api/v2.1/category";


    /**
     * helper method to get base url for api
     *
     * @return Base url for api
     */
    private static String getBaseUrl() {
        // LOAD_FROM_LOCAL is read on every call, so all endpoints switch bases together.
        if (AppSetting.LOAD_FROM_LOCAL) {
            return BASE_URL_LOCAL;
        } else {
            return BASE_URL_UP;
        }
    }

    /**
     * Get theme url
     *
     * @return Theme url
     */

    public static String getThemeUrl() {
        return getBaseUrl() + THEME_URL;
    }

    /**
     * Get changed url
     *
     * @return Changed url
     */
    public static String getChangedUrl() {
        return getBaseUrl() + CHANGED_URL;
    }

    /**
     * Get activity url
     *
     * @return Activity url
     */
    public static String getActivityUrl() {
        return getBaseUrl() + ACTIVITY_URL;
    }

    /**
     * Get messages url
     *
     * @return Messages url
     */
    public static String getContentUrl() {
        return getBaseUrl() + CONTENT_URL;
    }

    /**
     * Get categories url
     *
     * @return Categories url
     */
    public static String getCategoryUrl() {
        return getBaseUrl() + CATEGORY_URL;
    }
}
