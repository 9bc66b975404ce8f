/*
 * Under Robolectric, checks that createHandler binds the handler to the given looper and that the
 * async flag alone decides whether messages sent through it are marked asynchronous; the posted
 * runnable runs once idleMainLooper drains the main looper's queue.
 */
package app.handler

import android.os.Looper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainHandlerFactoryTest {
    @Test
    fun asyncHandlerRunsOnTheLooperAndSendsAsynchronousMessages() {
        val looper = Looper.getMainLooper()
        val handler = MainHandlerFactory.createHandler(looper, async = true)
        assertSame(looper, handler.looper)
        assertTrue(handler.obtainMessage().let { handler.sendMessage(it); it.isAsynchronous })
        var ran = false
        handler.post { ran = true }
        ShadowLooper.idleMainLooper()
        assertTrue(ran)
        assertFalse(MainHandlerFactory.createHandler(looper, async = false).obtainMessage()
            .let { it.target.sendMessage(it); it.isAsynchronous })
    }
}
