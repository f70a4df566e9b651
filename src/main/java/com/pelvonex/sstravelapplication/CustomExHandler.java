package com.pelvonex.sstravelapplication;

import android.util.Log;

/** Logs an uncaught exception, then hands it on to the handler that was installed before. */
public class CustomExHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;

    public CustomExHandler() {
        previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("CustomExHandler", "Crash in " + thread.getName(), throwable);
        if (previous != null)
            previous.uncaughtException(thread, throwable);
    }
}
