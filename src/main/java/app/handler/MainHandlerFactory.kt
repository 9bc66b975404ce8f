/*
 * Builds Handlers for a Looper that are asynchronous where the platform allows, choosing by API
 * level between createAsync, a reflectively found constructor and a plain Handler; the object also
 * eagerly wraps an async main-Looper Handler.
 */
package app.handler

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor
import kotlin.jvm.Volatile

object MainHandlerFactory {

    /**
     * runCatching turns any exception from reflection or construction into null instead of failing
     * the object's initialization.
     */
    private val mainHandler = runCatching {
        MainLooperHandler(createHandler(Looper.getMainLooper(), async = true))
    }.getOrNull()

    @Volatile
    private var choreographer: Choreographer? = null

    @JvmStatic
    fun createHandler(looper: Looper, async: Boolean): Handler {
        // Below API 16, or when async is false, a normal synchronous Handler is returned.
        if (async && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                    .invoke(null, looper) as Handler
            } else {
                // The async constructor is hidden before API 28, so it is looked up reflectively
                val ctor: Constructor<Handler> = try {
                    Handler::class.java.getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        java.lang.Boolean.TYPE
                    )
                } catch (e: NoSuchMethodException) {
                    // Falls back to a synchronous Handler when the three-argument constructor is
                    // absent on this build.
                    return Handler(looper)
                }
                return ctor.newInstance(looper, null, java.lang.Boolean.TRUE)
            }
        }
        return Handler(looper)
    }
}
