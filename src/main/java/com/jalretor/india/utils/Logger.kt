/*
 * Wraps android.util.Log behind one shared instance so call sites log a tag, a message and an
 * optional throwable.
 */
package com.jalretor.india.utils

import android.util.Log

/**
 * One shared logger; `log` writes at warning level and `logError` at error level, both through
 * android.util.Log.
 */
class Logger {
    fun log(tag: String, message: String, throwable: Throwable?) {
        Log.w(tag, message, throwable)
    }

    fun logError(tag: String, message: String, throwable: Throwable?) {
        Log.e(tag, message, throwable)
    }

    companion object {
        @JvmField
        val instance = Logger()
    }
}
