package nortenix.dilf.util

/**
 * Every call forwards to android.util.Log only when Utils.isInDevelopmentMode() is true. Otherwise
 * nothing is written and a neutral value is returned: 0 for writes, false for isLoggable, and an
 * empty string for getStackTraceString.
 */
internal object Log {
    /**
     * Priority constant for the println method; use Log.d.
     */
    var DEBUG = 3
    /**
     * Priority constant for the println method; use Log.v.
     */
    var VERBOSE = 2
    /**
     * Priority constant for the println method; use Log.i.
     */
    var INFO = 4
    /**
     * Priority constant for the println method; use Log.e.
     */
    var ERROR = 6
    /**
     * Priority constant for the println method; use Log.wtf.
     */
    var ASSERT = 7
    /**
     * Priority constant for the println method; use Log.w.
     */
    var WARN = 5

    /**
     * Send a {@link #VERBOSE} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    fun v(tag: String, msg: String): Int {
        // The result 0 here means nothing was logged because development mode is off. It is not an
        // error code.
        return if (Utils.isInDevelopmentMode()) android.util.Log.v(tag, msg) else 0
    }

    internal fun v(tag: String, msg: String, tr: Throwable): Int {
        return if (Utils.isInDevelopmentMode()) android.util.Log.v(tag, msg, tr) else 0
    }

    /**
     * Send a {@link #DEBUG} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    fun d(tag: String, msg: String): Int {
        return if (Utils.isInDevelopmentMode()) android.util.Log.d(tag, msg) else 0
    }

    internal fun d(tag: String, msg: String, tr: Throwable): Int {
        return if (Utils.isInDevelopmentMode()) android.util.Log.d(tag, msg, tr) else 0
    }

    /**
     * Send an {@link #INFO} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    fun i(tag: String, msg: String): Int {
        return if (Utils.isInDevelopmentMode()) android.util.Log.i(tag, msg) else 0
    }

    internal fun i(tag: String, msg: String, tr: Throwable): Int {
        return if (Utils.isInDevelopmentMode()) android.util.Log.i(tag, msg, tr) else 0
    }

    /**
     * Send a {@link #WARN} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    fun w(tag: String, msg: String): Int {
        return if (Utils.isInDevelopmentMode()) android.util.Log.w(tag, msg) else 0
    }

    internal fun w(tag: String, tr: Throwable): Int {
        return if (Utils.isInDevelopmentMode()) android.util.Log.w(tag, tr) else 0
    }

    internal fun w(tag: String, msg: String, tr: Throwable): Int {
        return if (Utils.isInDevelopmentMode()) android.util.Log.w(tag, msg, tr) else 0
    }

    /**
     * Send an {@link #ERROR} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    fun e(tag: String, msg: String): Int {
        return if (Utils.isInDevelopmentMode()) android.util.Log.e(tag, msg) else 0
    }
    fun e(tag: String, msg: String, tr: Throwable): Int {
        return if (Utils.isInDevelopmentMode()) android.util.Log.e(tag, msg, tr) else 0
    }

    internal fun wtf(tag: String, msg: String): Int {
        return if (Utils.isInDevelopmentMode())  android.util.Log.wtf(tag, msg) else 0
    }

    internal fun wtf(tag: String, tr: Throwable): Int {
        return if (Utils.isInDevelopmentMode())  android.util.Log.wtf(tag, tr) else 0
    }

    internal fun wtf(tag: String, msg: String, tr: Throwable): Int {
        return if (Utils.isInDevelopmentMode())  android.util.Log.wtf(tag, msg, tr) else 0
    }

    /**
     * Outside development mode this returns an empty string, so callers that append the trace add
     * nothing.
     */
    internal fun getStackTraceString(tr: Throwable): String {
        return if (Utils.isInDevelopmentMode())  android.util.Log.getStackTraceString(tr) else ""
    }


    /**
     * Pass priority as one of the constants above. Their values 2 to 7 match the android.util.Log
     * priority levels. The mode check comes before the platform call, so the priority only matters
     * in development mode.
     */
    internal fun println(priority: Int, tag: String, msg: String): Int {
        return if (Utils.isInDevelopmentMode()) android.util.Log.println(priority, tag, msg) else 0
    }

    /**
     * Outside development mode this is always false, whatever tag or level is given. A caller
     * guarding with it therefore skips building the message entirely.
     */
    internal fun isLoggable(tag: String, level: Int): Boolean {
        return if (Utils.isInDevelopmentMode()) android.util.Log.isLoggable(tag, level) else false
    }
}
