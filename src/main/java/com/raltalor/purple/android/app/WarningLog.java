/*
 * Process-wide singleton that keeps warning strings in memory, each one prefixed with the current
 * UTC time to the minute and a space.
 */
package com.raltalor.purple.android.app;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class WarningLog {
    public static final WarningLog INSTANCE;

    private static final List<String> warnings;

    public final List<String> getWarnings() {
        // Returns the shared synchronized list itself, so callers see later additions and must
        // synchronize on it while iterating.
        return warnings;
    }

    public final void logWarning(String warning) {
        warnings.add(getCurrentIso8601DateTime() + ' ' + warning);
    }

    private final String getCurrentIso8601DateTime() {
        // A new formatter is made on every call because SimpleDateFormat is not thread-safe, so
        // concurrent logWarning calls never share one.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String format = simpleDateFormat.format(new Date());
        return format;
    }

    private WarningLog() {
    }

    static {
        // The instance and the list are both created once, during class initialization, before any
        // caller can reach INSTANCE.
        WarningLog warningLog = new WarningLog();
        INSTANCE = warningLog;
        List<String> synchronizedList = Collections.synchronizedList(new ArrayList<String>());
        warnings = synchronizedList;
    }
}
