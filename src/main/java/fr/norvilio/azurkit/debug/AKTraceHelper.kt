package fr.norvilio.azurkit.debug

import java.lang.reflect.Method

/**
 * Object
 * Helper concerning the Trace utilities
 *
 */
object AKTraceHelper {

    /** Reflective access to Throwable.getStackTraceElement(int)  */
    private var getStackTraceElementMethod: Method? = null

    // Initializing
    init {
        try {
            getStackTraceElementMethod = Throwable::class.java.getDeclaredMethod("getStackTraceElement", Int::class.javaPrimitiveType)
            getStackTraceElementMethod!!.isAccessible = true
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun getMethodName(): String {
        val stackTrace = Thread.currentThread().stackTrace
        // The fixed index counts frames above this call, so adding or removing a wrapper changes
        // which method is named.
        val stackTraceElement = stackTrace[3]
        return stackTraceElement.methodName
    }

    fun getMethodName(depth: Int): String? {
        try {
            // The Throwable is created in this method, so depth + 1 skips this frame. If the
            // reflective lookup failed, getStackTraceElementMethod is null and the exception is
            // caught, giving null.
            return (getStackTraceElementMethod!!.invoke(Throwable(), depth + 1) as StackTraceElement).methodName
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    fun getClass(className: String): String {
        // "a.b.C" gives "C". With no dot, lastIndexOf gives -1 and the whole string comes back.
        return className.substring(className.lastIndexOf(".") + 1)
    }
}
