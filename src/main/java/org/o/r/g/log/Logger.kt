/*
 * Routes every public call through the private write, which filters by priority, prefixes the
 * thread and calling method if asked, adds an optional border and any stack trace, and hands the
 * text to Log.println. All calls read the one shared Settings object that init returns, so setters
 * chained on init's result change the output of every later call in the process.
 */
package org.o.r.g.log

import android.util.Log

/**
 * The app's one logger, written to android.util.Log as the settings from init say. Until init is
 * called every line is written; init(false) keeps only errors.
 */
object Logger {
    private val settings = Settings()

    /**
     * The internal constructor keeps other modules from making their own Settings. Each setter
     * returns the same object so calls chain, e.g.
     * Logger.init(true).setShowThread(true).setTagPrefix("App-").
     */
    class Settings internal constructor() {
        internal var debug = true
        internal var showThread = false
        internal var tagPrefix = ""
        internal var showBorder = false
        internal var showMethod = false
        // Put after the thread name and after the method name. With showThread on and the default
        // " ", a call from the main thread reads "main hello".
        internal var separator = " "

        fun setShowThread(show: Boolean): Settings = apply { showThread = show }

        fun setTagPrefix(prefix: String): Settings = apply { tagPrefix = prefix }

        fun setShowBorder(show: Boolean): Settings = apply { showBorder = show }

        fun setShowMethod(show: Boolean): Settings = apply { showMethod = show }

        fun setSeparator(text: String): Settings = apply { separator = text }
    }

    /**
     * debug false is a release run: debug and info lines are dropped.
     */
    @JvmStatic
    fun init(debug: Boolean): Settings = settings.apply { this.debug = debug }

    /**
     * log, print, debug and d all write at DEBUG priority and differ only in name; info and i
     * write at INFO.
     */
    @JvmStatic
    fun log(tag: String?, msg: String?) = write(Log.DEBUG, tag, msg, null)

    @JvmStatic
    fun log(tag: String?, msg: String?, t: Throwable?) = write(Log.DEBUG, tag, msg, t)

    @JvmStatic
    fun print(tag: String?, msg: String?) = write(Log.DEBUG, tag, msg, null)

    /**
     * The first value is the tag, the others are joined into the message.
     */
    @JvmStatic
    fun print(vararg values: Any?) =
        write(Log.DEBUG, values.firstOrNull()?.toString(), values.drop(1).joinToString(" "), null)

    @JvmStatic
    fun debug(tag: String?, msg: String?) = write(Log.DEBUG, tag, msg, null)

    @JvmStatic
    fun d(tag: String?, msg: String?) = write(Log.DEBUG, tag, msg, null)

    @JvmStatic
    fun info(tag: String?, msg: String?) = write(Log.INFO, tag, msg, null)

    @JvmStatic
    fun i(tag: String?, msg: String?) = write(Log.INFO, tag, msg, null)

    @JvmStatic
    fun error(tag: String?, msg: String?) = write(Log.ERROR, tag, msg, null)

    @JvmStatic
    fun error(tag: String?, msg: String?, t: Throwable?) = write(Log.ERROR, tag, msg, t)

    /**
     * The message is the throwable's own message, which may be null; its full stack trace is still
     * appended by write.
     */
    @JvmStatic
    fun error(tag: String?, t: Throwable?) = write(Log.ERROR, tag, t?.message, t)

    private fun write(priority: Int, tag: String?, msg: String?, t: Throwable?) {
        // With debug false only ERROR passes, because VERBOSE through WARN are all numerically
        // below Log.ERROR.
        if (priority < Log.ERROR && !settings.debug) return
        val head = StringBuilder()
        if (settings.showThread) head.append(Thread.currentThread().name).append(settings.separator)
        if (settings.showMethod) {
            // The first frame outside this class is the caller.
            Thread.currentThread().stackTrace.firstOrNull {
                // Skipping the Thread frame (getStackTrace itself) and this class's own frames
                // leaves the first frame of the code that called the logger.
                it.className != Logger::class.java.name && it.className != Thread::class.java.name
            }?.let { head.append(it.methodName).append(settings.separator) }
        }
        // A null msg is appended as the text "null".
        var text = head.append(msg).toString()
        if (settings.showBorder) text = "────────\n$text\n────────"
        if (t != null) text += "\n" + Log.getStackTraceString(t)
        // A null tag also becomes "null" after the prefix, e.g. prefix "V-" gives the tag
        // "V-null".
        Log.println(priority, settings.tagPrefix + tag, text)
    }
}
