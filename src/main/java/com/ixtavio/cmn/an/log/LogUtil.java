/*
 * Formats variadic arguments into one Android log line at the chosen priority; all four public
 * levels share the same log path.
 */
package com.ixtavio.cmn.an.log;

import android.util.Log;

/**
 * Log helper: the message is the arguments joined by spaces; a Throwable as the last argument is
 * logged with its stack trace.
 */
public class LogUtil {

    public static void debug(String tag, Object... args) {
        log(Log.DEBUG, tag, args);
    }

    public static void info(String tag, Object... args) {
        log(Log.INFO, tag, args);
    }

    public static void warn(String tag, Object... args) {
        log(Log.WARN, tag, args);
    }

    public static void e(String tag, Object... args) {
        log(Log.ERROR, tag, args);
    }

    private static void log(int priority, String tag, Object... args) {
        int count = args == null ? 0 : args.length;
        // Only the last argument is treated as the error: ("T", "a", 1, ex) gives count 2 and the
        // message "a 1" followed by ex's stack trace. Earlier Throwables print by toString, and
        // null args log an empty message.
        Throwable error = count > 0 && args[count - 1] instanceof Throwable ? (Throwable) args[--count] : null;
        StringBuilder message = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                message.append(' ');
            }
            message.append(args[i]);
        }
        if (error != null) {
            message.append('\n').append(Log.getStackTraceString(error));
        }
        Log.println(priority, tag, message.toString());
    }
}
