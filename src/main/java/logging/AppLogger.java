package logging;

/**
 * The application's logger set-up: holds the tag every log line of the app is written under.
 */
public final class AppLogger {
    private static String tag = "App";

    private AppLogger() {
    }

    public static void init(String appTag) {
        // This only affects lines logged after the call; earlier lines went out under "App".
        tag = appTag;
    }

    static String getTag() {
        return tag;
    }

    public static void error(String message) {
        Logger.error(message);
    }
}
