/*
 * Starts a suspending block with a receiver on the current thread under the completion context's
 * thread-local state, then hands its result or thrown error to the completion unless the block
 * suspended.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext

// Runs the block in the caller's thread and resumes the completion directly unless it suspended
fun <R, T> startCoroutine(
    block: suspend R.() -> T,
    receiver: R,
    completion: Continuation<T>
) {
    val actualCompletion = probeCoroutineCreated(completion)
    val value: Any?
    try {
        val context = completion.context
        // The old state is restored in finally, so the thread is put back even when the block
        // throws.
        val oldState = updateThreadContext(context, null)
        try {
            value = block.startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
        } finally {
            restoreThreadContext(context, oldState)
        }
    } catch (e: Throwable) {
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    // When suspended, the block resumes the completion itself once it finishes.
    if (value === COROUTINE_SUSPENDED) {
        return
    }
    actualCompletion.resumeWith(Result.success(value as T))
}
