package logging;

/**
 * Short form of the application's logger used by the device classes.
 */
public final class Log {
    private Log() {
    }

    public static void log(String message, Object... args) {
        // This logs at info level, the same as Logger.info.
        Logger.log(message, args);
    }
}
