package api;

/**
 * The app servers' addresses. They are written on the address the code names; baseUrl is the one
 * setting that moves them all (tests: the stand-in server on 127.0.0.1).
 */
public class ApiUrls {
    public static final String DEFAULT_BASE_URL = "http://update.example";

    /** Where the app servers are; null or the default keeps the code's address. */
    public static volatile String baseUrl = DEFAULT_BASE_URL;

    /** The update check: a JSON POST of the app's and devices' versions. */
    public static final String QUERY_VERSION = DEFAULT_BASE_URL + "/version/query";

    /** Feedback: the types offered (GET, a JSON array of {id, des}) and a feedback sent (JSON POST). */
    public static final String FEEDBACK_TYPES = DEFAULT_BASE_URL + "/feedback/types";
    public static final String FEEDBACK_ADD = DEFAULT_BASE_URL + "/feedback/add";

    /** The phone's and its cameras' facts (JSON POST). */
    public static final String PUSH_TERMINAL_INFO = DEFAULT_BASE_URL + "/terminal/push";

    /** The url with the default base replaced by the setting. */
    public static String map(String url) {
        String to = baseUrl;
        if (url == null || to == null || !url.startsWith(DEFAULT_BASE_URL)) {
            return url;
        }
        return to + url.substring(DEFAULT_BASE_URL.length());
    }
}
