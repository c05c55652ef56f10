package app.crash

import android.os.Build
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * On API 26 and 27, hands coroutine exceptions to the thread's uncaught exception pre-handler,
 * which is looked up once through reflection.
 */
class PreHandlerExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    // Holds `this` until the lookup has run, then the found method or null
    @Volatile
    private var _preHandler: Any? = this

    /**
     * `this` marks "not looked up yet", so a null result is cached too. Two threads may both run
     * the lookup, but each stores the same result.
     */
    private fun findPreHandler(): Method? {
        val preHandler = _preHandler
        if (preHandler !== this) {
            return (preHandler as Method?)
        } else {
            var result: Method? = null
            try {
                val tmp = Thread::class.java.getDeclaredMethod("getUncaughtExceptionPreHandler")
                // Only a public static method is kept, because it is invoked below with a null
                // receiver.
                if (Modifier.isPublic(tmp.modifiers) && Modifier.isStatic(tmp.modifiers)) {
                    result = tmp
                }
            } catch (ignore: Throwable) {
            }
            this._preHandler = result
            return result
        }
    }

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // On any other API level the exception is not forwarded.
        if (Build.VERSION.SDK_INT in 26..27) {
            findPreHandler()
                ?.invoke(null)
                ?.let { it as? Thread.UncaughtExceptionHandler }
                ?.uncaughtException(Thread.currentThread(), exception)
        }
    }
}
