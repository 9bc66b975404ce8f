/*
 * Checks that startCoroutine runs its receiver block at once on the calling thread and hands the
 * block's value or exception to the completion. Capture is a Continuation that records the Result
 * it is resumed with.
 */
package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class CoroutineStarterTest {
    private class Capture<T> : Continuation<T> {
        var result: Result<T>? = null
        var thread: Thread? = null
        override val context = EmptyCoroutineContext
        override fun resumeWith(result: Result<T>) {
            this.result = result
            thread = Thread.currentThread()
        }
    }

    @Test
    fun runsBlockInCallerThreadAndResumesWithItsResult() {
        val completion = Capture<Int>()
        var ranOn: Thread? = null
        // The block's receiver is "abc", so it returns 3 * 2 = 6; the !! below fails unless the
        // completion was resumed before startCoroutine returned.
        startCoroutine<String, Int>({ ranOn = Thread.currentThread(); length * 2 }, "abc", completion)
        assertSame(Thread.currentThread(), ranOn)
        assertEquals(6, completion.result!!.getOrThrow())
    }

    @Test
    fun exceptionBeforeSuspensionGoesToTheCompletion() {
        val completion = Capture<Int>()
        val failure = IllegalStateException("boom")
        startCoroutine<String, Int>({ throw failure }, "x", completion)
        assertSame(failure, completion.result!!.exceptionOrNull())
    }
}
