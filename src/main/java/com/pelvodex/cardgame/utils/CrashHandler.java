/*
 * Process-wide singleton that installs itself as the default uncaught exception handler, logs each
 * crash through DLog.e, then hands it to the handler it replaced.
 */
package com.pelvodex.cardgame.utils;

import android.content.Context;

/**
 * 异常信息捕获：记录崩溃后交给之前的处理器
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler previous;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Guards against a second init: without it, previous would become this handler and
        // uncaughtException would call itself without end.
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        DLog.e("crash in thread " + thread.getName(), ex);
        // With no earlier handler, the crash is only logged.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
