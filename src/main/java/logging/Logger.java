package logging;

/**
 * The application's own logger: formats with String.format when arguments are given and writes
 * to android.util.Log under the tag set by AppLogger.init.
 */
public final class Logger {
    private Logger() {
    }

    static String format(String message, Object... args) {
        if (message == null) {
            // A null message is logged as the text "null" instead of throwing.
            return "null";
        }
        // Without arguments the message is not passed through String.format, so a literal "%" in
        // it is logged as is.
        return args == null || args.length == 0 ? message : String.format(message, args);
    }

    public static void log(String message, Object... args) {
        android.util.Log.i(AppLogger.getTag(), format(message, args));
    }

    public static void debug(String message, Object... args) {
        android.util.Log.d(AppLogger.getTag(), format(message, args));
    }

    public static void info(String message, Object... args) {
        android.util.Log.i(AppLogger.getTag(), format(message, args));
    }

    public static void error(String message, Object... args) {
        android.util.Log.e(AppLogger.getTag(), format(message, args));
    }
}
