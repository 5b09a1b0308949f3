@file:JvmName("y3")

package kotlinx.coroutines

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

fun CoroutineContext.checkCompletion() {
    val job = this[g2]
    if (job != null && !job.g()) throw job.M()
}

suspend fun b(): Unit = suspendCoroutineUninterceptedOrReturn sc1@{ cont ->
    val context = cont.context
    // Checked before the dispatcher is consulted, so M() is thrown even when no suspension would
    // happen.
    context.checkCompletion()
    // a continuation without a dispatcher cannot be dispatched
    val dispatched = cont.intercepted() as? d1 ?: return@sc1 Unit
    if (!dispatched.v.W0(context)) {
        return@sc1 if (f1.p(dispatched)) COROUTINE_SUSPENDED else Unit
    }
    // Resumed with Unit through the dispatcher; the caller stays suspended until it runs again.
    dispatched.m(Unit)
    COROUTINE_SUSPENDED
}
