// Stand-in for the crash reporting service, which can't be had here: it writes each reported
// throwable to the Android log.
package com.crash.report;

import android.util.Log;

public class CrashReporter {
    private static final CrashReporter INSTANCE = new CrashReporter();

    public final Logger logger = new Logger();

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    public static class Logger {
        public void log(Throwable throwable) {
            Log.e("CrashReporter", "reported", throwable);
        }
    }
}
