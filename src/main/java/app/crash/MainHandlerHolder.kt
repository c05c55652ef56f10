package app.crash

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor

object MainHandlerHolder {

    @Volatile
    private var choreographer: Choreographer? = null

    /**
     * Null if creating the handler or its context throws, because runCatching swallows the
     * failure.
     */
    @JvmField
    val mainScope: ScopeBase? = runCatching {
        HandlerContext(createHandler(Looper.getMainLooper(), true))
    }.getOrNull()

    /**
     * Creates a handler for [looper]. When [async] is set, an asynchronous handler is created
     * through reflection; if the needed constructor is missing, a plain handler is returned.
     */
    @JvmStatic
    fun createHandler(looper: Looper, async: Boolean): Handler {
        if (async) {
            // From API 28 the static createAsync factory is used, invoked with a null receiver.
            return if (Build.VERSION.SDK_INT >= 28) {
                Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
            } else {
                // Below API 28 the (Looper, Callback, boolean) constructor is tried, and if it is
                // absent a plain handler is returned.
                val declaredConstructor: Constructor<Handler> = try {
                    Handler::class.java.getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType!!
                    )
                } catch (ignore: NoSuchMethodException) {
                    return Handler(looper)
                }
                // Exceptions from newInstance are not caught and reach the caller.
                declaredConstructor.newInstance(looper, null, true)
            }
        } else {
            return Handler(looper)
        }
    }
}
